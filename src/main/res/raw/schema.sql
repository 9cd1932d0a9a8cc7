CREATE TABLE Beacons (beaconId TEXT PRIMARY KEY, uuid TEXT NOT NULL, major INTEGER, minor INTEGER, name TEXT, detectionRange TEXT);
CREATE TABLE BeaconEntityLinks (beaconEntityLinkId TEXT PRIMARY KEY, beaconId TEXT NOT NULL, entityName TEXT NOT NULL, entityId TEXT NOT NULL);
CREATE TABLE MyBeaconEntityLinks (myBeaconEntityLinksId TEXT NOT NULL, attendeeId TEXT NOT NULL, timestamp INTEGER, PRIMARY KEY (myBeaconEntityLinksId, attendeeId));
CREATE TABLE Documents (documentId TEXT PRIMARY KEY, title TEXT, description TEXT);
CREATE TABLE Sessions (sessionId TEXT PRIMARY KEY, title TEXT, checkInPin TEXT);
CREATE TABLE SessionCheckIns (sessionId TEXT NOT NULL, attendeeId TEXT NOT NULL, timestamp INTEGER, PRIMARY KEY (sessionId, attendeeId));
CREATE TABLE Categories (categoryId TEXT PRIMARY KEY, title TEXT);
