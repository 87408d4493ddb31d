-- songben.db: 宋本廣韻, package "songben" (songben/SongbenDatabase, version 1).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/songben.sql stubs/server/packages/songben.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE songben (_id INTEGER PRIMARY KEY, zi TEXT, zhujie BLOB);
INSERT INTO songben VALUES (23383, '字', blob('去聲 志韻 疾置切
字，文字。又愛也，乳也。'));
INSERT INTO songben VALUES (20856, '典', blob('上聲 銑韻 多殄切
典，法也，經也，常也。'));
INSERT INTO songben VALUES (20013, '中', blob('平聲 東韻 陟弓切
中，平也，成也，宜也，堪也，任也，和也。
又 去聲 送韻 陟仲切'));
INSERT INTO songben VALUES (20154, '人', blob('平聲 真韻 如鄰切
人，天地之性最貴者也。'));
INSERT INTO songben VALUES (22823, '大', blob('去聲 泰韻 徒蓋切
大，小大也。
又 去聲 箇韻 唐佐切'));
INSERT INTO songben VALUES (27700, '水', blob('上聲 旨韻 式軌切
水，準也。'));
INSERT INTO songben VALUES (26408, '木', blob('入聲 屋韻 莫卜切
木，樹木。'));
INSERT INTO songben VALUES (26085, '日', blob('入聲 質韻 人質切
日，太陽精也。'));
INSERT INTO songben VALUES (26376, '月', blob('入聲 月韻 魚厥切
月，太陰精也。'));
INSERT INTO songben VALUES (26126, '明', blob('平聲 庚韻 武兵切
明，光也，昭也，通也，發也。'));
