-- shuowen.db: 说文解字, package "shuowen" (shuowen/ShuowenDatabase, version 1).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/shuowen.sql stubs/server/packages/shuowen.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE shuowen (_id INTEGER PRIMARY KEY, zi TEXT, zhujie BLOB);
INSERT INTO shuowen VALUES (23383, '字', blob('乳也。从子在宀下，子亦聲。疾置切'));
INSERT INTO shuowen VALUES (20856, '典', blob('五帝之書也。从冊在丌上，尊閣之也。多殄切'));
INSERT INTO shuowen VALUES (20013, '中', blob('内也。从口；丨，上下通。陟弓切'));
INSERT INTO shuowen VALUES (20154, '人', blob('天地之性最貴者也。此籒文。象臂脛之形。如鄰切'));
INSERT INTO shuowen VALUES (22823, '大', blob('天大，地大，人亦大。故大象人形。徒蓋切'));
INSERT INTO shuowen VALUES (23567, '小', blob('物之微也。从八，丨見而分之。私兆切'));
INSERT INTO shuowen VALUES (27700, '水', blob('準也。北方之行。象衆水並流，中有微陽之气也。式軌切'));
INSERT INTO shuowen VALUES (26408, '木', blob('冒也。冒地而生。東方之行。从屮，下象其根。莫卜切'));
INSERT INTO shuowen VALUES (26519, '林', blob('平土有叢木曰林。从二木。力尋切'));
INSERT INTO shuowen VALUES (26085, '日', blob('實也。太陽之精不虧。从囗一。象形。人質切'));
INSERT INTO shuowen VALUES (26376, '月', blob('闕也。大陰之精。象形。魚厥切'));
INSERT INTO shuowen VALUES (26126, '明', blob('照也。从月从囧。武兵切'));
