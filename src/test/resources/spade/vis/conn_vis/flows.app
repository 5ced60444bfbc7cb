* Test project of the connectivity view: 3x3 areas and aggregated moves between them
<DataSource>
ID="areas" NAME="Areas" SOURCE="areas.csv"
ID_FIELD="id" NAME_FIELD="name" GEOM_FIELD="wkt" GEOGRAPHIC="true"
</DataSource>
<DataSource>
ID="flows" NAME="Flows" SOURCE="flows.csv" ID_FIELD="id"
PLACE_LAYER="areas" START_FIELD="Start area ID" END_FIELD="End area ID" AGGREGATE="true"
</DataSource>
