-- Tables of the alroRen session log (database dbPegS), as DBControl reads and writes them.
CREATE TABLE IF NOT EXISTS tbl_sessions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datum DATETIME NOT NULL,
  wichtig CHAR(1) NOT NULL DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS tbl_messages (
  id INT AUTO_INCREMENT PRIMARY KEY,
  nachricht TEXT,
  client_id INT NOT NULL,
  nachrichtenart CHAR(1) NOT NULL,
  datum DATETIME NOT NULL
);
CREATE TABLE IF NOT EXISTS tbl_session_message (
  id_session INT NOT NULL,
  message_id INT NOT NULL
);
CREATE TABLE IF NOT EXISTS tbl_programs (
  programmname VARCHAR(255) NOT NULL,
  ip VARCHAR(255) NOT NULL,
  id_session INT NOT NULL,
  current_client_id INT NOT NULL,
  datum DATETIME NOT NULL
);
