<?xml version="1.0"?>
<FeatureCollection typeName="all">
 <featureMember typeName="m"><Feature typeName="f">
  <property typeName="name" type="string">a &amp; b &lt;c&gt;</property>
  <property typeName="count" type="integer">3</property>
  <property typeName="w" type="real">2.5</property>
  <property typeName="ok" type="boolean">true</property>
  <geometricProperty typeName="g"><Point><coordinates>1,2</coordinates></Point></geometricProperty>
 </Feature></featureMember>
 <featureMember><Feature><geometricProperty><LineString><coordinates>0,0 1,1 2,0</coordinates></LineString></geometricProperty></Feature></featureMember>
 <featureMember><Feature><geometricProperty><Polygon>
   <outerBoundaryIs><LinearRing><coordinates>0,0 10,0 10,10 0,10 0,0</coordinates></LinearRing></outerBoundaryIs>
   <innerBoundaryIs><LinearRing><coordinates>2,2 2,4 4,4 4,2 2,2</coordinates></LinearRing></innerBoundaryIs>
 </Polygon></geometricProperty></Feature></featureMember>
 <featureMember><Feature><geometricProperty><MultiPoint><pointMember><Point><coordinates>1,1</coordinates></Point></pointMember><pointMember><Point><coordinates>2,2</coordinates></Point></pointMember></MultiPoint></geometricProperty></Feature></featureMember>
 <featureMember><Feature><geometricProperty><MultiLineString><lineStringMember><LineString><coordinates>0,0 1,1</coordinates></LineString></lineStringMember><lineStringMember><LineString><coordinates>5,5 6,6</coordinates></LineString></lineStringMember></MultiLineString></geometricProperty></Feature></featureMember>
 <featureMember><Feature><geometricProperty><MultiPolygon><polygonMember><Polygon><outerBoundaryIs><LinearRing><coordinates>0,0 1,0 1,1 0,0</coordinates></LinearRing></outerBoundaryIs></Polygon></polygonMember><polygonMember><Polygon><outerBoundaryIs><LinearRing><coordinates>5,5 6,5 6,6 5,5</coordinates></LinearRing></outerBoundaryIs></Polygon></polygonMember></MultiPolygon></geometricProperty></Feature></featureMember>
 <featureMember><Feature><geometricProperty><GeometryCollection><geometryMember><Point><coordinates>7,7</coordinates></Point></geometryMember><geometryMember><LineString><coordinates>0,0 3,3</coordinates></LineString></geometryMember></GeometryCollection></geometricProperty></Feature></featureMember>
</FeatureCollection>
