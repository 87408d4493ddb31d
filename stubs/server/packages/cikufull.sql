-- cikufull.db: phrase explanations, package "ciku_full" (request/cizu/CizuLocalManager, request/cizu/CizuRecords,
-- version 1). zhujie: blob('...') as utils/BlobCodec decodes it.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/cikufull.sql stubs/server/packages/cikufull.db

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE ciyu (_id INTEGER PRIMARY KEY, ci TEXT, zhujie BLOB);
CREATE INDEX ciyu_ci ON ciyu (ci);
INSERT INTO ciyu VALUES (1, '字典', blob('以字为单位，按一定次序排列，每个字注上读音、意义和用法的工具书。'));
INSERT INTO ciyu VALUES (2, '汉语', blob('汉族的语言，是中国的主要语言。'));
INSERT INTO ciyu VALUES (3, '学习', blob('从阅读、听讲、研究、实践中获得知识或技能。'));
INSERT INTO ciyu VALUES (4, '中国', blob('中华人民共和国的简称。'));
INSERT INTO ciyu VALUES (5, '森林', blob('大片生长的树木。'));
INSERT INTO ciyu VALUES (6, '明月', blob('1. 明亮的月亮。
2. 比喻明珠。'));
INSERT INTO ciyu VALUES (7, '月亮', blob('月球的通称。'));
INSERT INTO ciyu VALUES (8, '树木', blob('树的总称。'));
INSERT INTO ciyu VALUES (9, '人山人海', blob('形容人聚集得非常多。'));
INSERT INTO ciyu VALUES (10, '日新月异', blob('每天每月都有新的变化。形容发展或进步迅速。'));
