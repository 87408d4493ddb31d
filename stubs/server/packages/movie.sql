-- movie.db: stroke-order movies, package "movie" (movie/MovieDatabase, version 2). _id = code point.
-- data: animated GIF made by movie_gif(strokes) in build_db.py; it stands in for the stroke movie.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/movie.sql stubs/server/packages/movie.db

PRAGMA user_version = 2;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE movie (_id INTEGER PRIMARY KEY, data BLOB);
INSERT INTO movie VALUES (23383, movie_gif(6));
INSERT INTO movie VALUES (20013, movie_gif(4));
INSERT INTO movie VALUES (20154, movie_gif(2));
INSERT INTO movie VALUES (22823, movie_gif(3));
INSERT INTO movie VALUES (27700, movie_gif(4));
INSERT INTO movie VALUES (26408, movie_gif(4));
INSERT INTO movie VALUES (26085, movie_gif(4));
INSERT INTO movie VALUES (26376, movie_gif(4));
