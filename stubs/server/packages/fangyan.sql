-- fangyan.db: 方言读音, package "fangyan" (dialect/DialectDatabase, version 1).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/fangyan.sql stubs/server/packages/fangyan.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE fangyan (_id INTEGER PRIMARY KEY, zi TEXT, zhujie BLOB);
INSERT INTO fangyan VALUES (23383, '字', blob('粤语（广州）：zi6
客家话（梅县）：sii5'));
INSERT INTO fangyan VALUES (20013, '中', blob('粤语（广州）：zung1 / zung3'));
INSERT INTO fangyan VALUES (20154, '人', blob('粤语（广州）：jan4
吴语（上海）：nin / zen'));
INSERT INTO fangyan VALUES (22823, '大', blob('粤语（广州）：daai6 / daai3'));
INSERT INTO fangyan VALUES (23567, '小', blob('粤语（广州）：siu2'));
INSERT INTO fangyan VALUES (27700, '水', blob('粤语（广州）：seoi2'));
INSERT INTO fangyan VALUES (26408, '木', blob('粤语（广州）：muk6'));
INSERT INTO fangyan VALUES (26085, '日', blob('粤语（广州）：jat6'));
INSERT INTO fangyan VALUES (26376, '月', blob('粤语（广州）：jyut6'));
INSERT INTO fangyan VALUES (26126, '明', blob('粤语（广州）：ming4'));
