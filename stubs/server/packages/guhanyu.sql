-- guhanyu.db: 古汉语字典, package "guhanyu" (ancient/AncientDatabase, version 1).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/guhanyu.sql stubs/server/packages/guhanyu.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE guhanyu (_id INTEGER PRIMARY KEY, zi TEXT, zhujie BLOB);
INSERT INTO guhanyu VALUES (23383, '字', blob('1. 生育。《易·屯》：“女子贞不字，十年乃字。”
2. 抚养，爱护。
3. 文字。
4. 表字，人的别名。'));
INSERT INTO guhanyu VALUES (20856, '典', blob('1. 重要的文献、典籍。
2. 法则，制度。
3. 主持，掌管。
4. 典当，抵押。'));
INSERT INTO guhanyu VALUES (20013, '中', blob('zhōng
1. 中间，当中。
2. 内，里面。
zhòng
1. 射中，击中。
2. 符合。'));
INSERT INTO guhanyu VALUES (20154, '人', blob('1. 人，人类。
2. 别人，他人。
3. 民，百姓。
4. 人才。'));
INSERT INTO guhanyu VALUES (22823, '大', blob('dà
1. 与“小”相对。
2. 重视，尊重。
tài
通“太”。'));
INSERT INTO guhanyu VALUES (26126, '明', blob('1. 明亮。
2. 明白，清楚。
3. 视力，眼力。《孟子》：“明足以察秋毫之末。”
4. 天亮；次于今天的。'));
