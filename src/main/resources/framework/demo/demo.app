* A small demo project: areas, places, trajectories, moves between areas and a time-dependent table
<DataSource>
ID="areas" NAME="Areas" SOURCE="areas.csv"
ID_FIELD="id" NAME_FIELD="name" GEOM_FIELD="wkt" GEOGRAPHIC="true"
</DataSource>
<DataSource>
ID="places" NAME="Places" SOURCE="places.csv"
ID_FIELD="id" NAME_FIELD="name" X_FIELD="lon" Y_FIELD="lat" GEOGRAPHIC="true"
</DataSource>
<DataSource>
ID="tracks" NAME="Trajectories" SOURCE="tracks.csv" MOVING="true" TRAJ_FIELD="traj"
X_FIELD="lon" Y_FIELD="lat" TIME_FIELD="time" TIME_SCHEME="yyyy-mm-dd hh:tt:ss" GEOGRAPHIC="true"
</DataSource>
<DataSource>
ID="moves" NAME="Moves between areas" SOURCE="moves.csv" ID_FIELD="id"
PLACE_LAYER="areas" START_FIELD="Start area ID" END_FIELD="End area ID" AGGREGATE="true"
</DataSource>
<DataSource>
ID="visits" NAME="Visits by day" SOURCE="visits.csv" ID_FIELD="place" NAME_FIELD="name"
TIME_PARAM_FIELD="date" TIME_SCHEME="yyyy-mm-dd"
</DataSource>
