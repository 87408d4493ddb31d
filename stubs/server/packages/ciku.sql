-- ciku.db: phrases, package "ciku" (data/ciku/CikuPackageState, request/ciku/CizuData, version 1).
-- pinyin, tongyici (synonyms), fanyici (antonyms), biaoqian (tags): '#' between the items.
-- leixing: 1 释义, 2 古语词, 3 成语. zhujie: blob('...') as utils/BlobCodec decodes it; NULL when only
-- the full package (cikufull.db) explains the phrase.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/ciku.sql stubs/server/packages/ciku.db

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE cizu (_id INTEGER PRIMARY KEY, ci TEXT, pinyin TEXT, tongyici TEXT, fanyici TEXT,
    biaoqian TEXT, leixing INTEGER, zhujie BLOB);
CREATE INDEX cizu_ci ON cizu (ci);
INSERT INTO cizu VALUES (1, '字典', 'zì#diǎn', '字书', '', '', 1,
    blob('以字为单位，按一定次序排列，每个字注上读音、意义和用法的工具书，如《新华字典》。'));
INSERT INTO cizu VALUES (2, '汉语', 'hàn#yǔ', '中文#华语', '', '', 1,
    blob('汉族的语言，是中国的主要语言。'));
INSERT INTO cizu VALUES (3, '学习', 'xué#xí', '进修#求学', '', '', 1,
    blob('1. 从阅读、听讲、研究、实践中获得知识或技能。
2. 效法。'));
INSERT INTO cizu VALUES (4, '中国', 'zhōng#guó', '华夏#神州', '', '', 1,
    blob('1. 中华人民共和国的简称。
2. 上古时代，华夏族建国于黄河流域一带，以为居天下之中，故称“中国”。'));
INSERT INTO cizu VALUES (5, '大人', 'dà#rén', '', '小孩', '', 2,
    blob('1. 成年人。
2. 旧时称地位高的官长。
3. 旧时对父母叔伯等长辈的敬称（多用于书信）。'));
INSERT INTO cizu VALUES (6, '森林', 'sēn#lín', '树林', '', '', 1,
    blob('通常指大片生长的树木；林业上指在相当广阔的土地上生长的很多树木，连同在这块土地上的动物以及其他植物所构成的整体。'));
INSERT INTO cizu VALUES (7, '日月', 'rì#yuè', '', '', '', 2,
    blob('1. 太阳和月亮。
2. 日子；生活。
3. 时令；时光。'));
INSERT INTO cizu VALUES (8, '明月', 'míng#yuè', '', '', '', 1, NULL);
INSERT INTO cizu VALUES (9, '人山人海', 'rén#shān#rén#hǎi', '摩肩接踵#人声鼎沸', '寥寥无几#门可罗雀',
    '成语#中性', 3, blob('形容人聚集得非常多。'));
INSERT INTO cizu VALUES (10, '日新月异', 'rì#xīn#yuè#yì', '突飞猛进#一日千里', '一成不变#依然如故',
    '成语#褒义', 3, blob('每天每月都有新的变化。形容发展或进步迅速。'));
INSERT INTO cizu VALUES (11, '学以致用', 'xué#yǐ#zhì#yòng', '学用结合', '纸上谈兵',
    '成语#褒义', 3, blob('为了实际应用而学习。'));
INSERT INTO cizu VALUES (12, '水落石出', 'shuǐ#luò#shí#chū', '真相大白', '扑朔迷离',
    '成语#中性', 3, blob('水落下去，石头就露出来。比喻事情的真相完全显露出来。'));
