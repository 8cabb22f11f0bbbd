-- Tables du module listes (MariaDB).
-- Chargement : mariadb -h 127.0.0.1 -u root test < src/main/sql/listes.sql

-- Les canaux (listes de diffusion)
CREATE TABLE IF NOT EXISTS listes_channel (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL UNIQUE
);

-- Les envois ; l'ordre des colonnes est celui que lit et insère listesThreadsContentDefinition.
-- etat : 0 mis en queue, 1 en cours d'envoi, 2 envoyé, 3 erreur
CREATE TABLE IF NOT EXISTS listes_threads (
  id INT NOT NULL PRIMARY KEY,
  channel INT NOT NULL,
  date DATETIME NOT NULL,
  sujet VARCHAR(255) NOT NULL,
  message TEXT NOT NULL,
  etat INT NOT NULL DEFAULT 0,
  rapport TEXT,
  lockstate INT NOT NULL DEFAULT -1
);

-- Les abonnés d'un canal ; une adresse peut revenir dans plusieurs lignes
CREATE TABLE IF NOT EXISTS listes_abo (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  email VARCHAR(255) NOT NULL,
  prenom VARCHAR(255),
  nom VARCHAR(255),
  text TEXT,
  date DATETIME NOT NULL,
  channel INT NOT NULL
);
