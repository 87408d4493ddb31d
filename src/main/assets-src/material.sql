-- material.db: the study material database shipped in src/main/assets (read by data/material/MaterialDatabase).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py src/main/assets-src/material.sql \
--       src/main/assets/material.db src/main/assets/material.info
-- (material.info gets the decimal CRC32 of material.db, as SplashActivity reads it.)
--
-- category:     the material categories, shown as book covers (HomeFoundView, StudyThemeActivity)
-- entry:        the materials (books); their catalogs are in table table_name of the package db_name
--               ("datum", see stubs/server/packages/datum.sql); detail_db = dictionary the words are
--               looked up in; type = cover style (also the plan type); book_type = old "my book" type
--               (request/book/BookType1..7), 0 for none
-- theme:        the study themes (StudyThemeActivity)
-- theme_lesson: the lessons of a theme; lesson_id = catalog _id in table table_name of the package
-- book:         the names of the package catalogs by (table_name, book_id), for favorites and my books
--               when the package is not installed; keep in step with datum.sql

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE category (_id INTEGER PRIMARY KEY, name TEXT, pinyin TEXT, detail TEXT, background_type INTEGER,
    sort INTEGER);
INSERT INTO category VALUES (1, '小学', 'xiǎo xué', '小学语文', 1, 1);
INSERT INTO category VALUES (2, '国学', 'guó xué', '传统文化', 2, 2);

CREATE TABLE entry (_id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, pinyin TEXT, cover_text TEXT,
    type INTEGER, range_text TEXT, data_package TEXT, description TEXT, db_name TEXT, table_name TEXT,
    detail_db TEXT, book_type INTEGER, sort INTEGER);
INSERT INTO entry VALUES (1, 1, '小学生字' || char(10) || '听写', 'xiǎo xué shēng zì tīng xiě', '一年级上册', 1,
    '小学一年级上册：识字一至识字五，课文《秋天》《小小的船》《江南》', '学习资料包',
    '按课文排列的一年级上册生字，每个字配有拼音和组词，可以逐课加入学习计划，边学边复习。',
    'datum', 'tingxie', 'zidian_full.db', 1, 1);
INSERT INTO entry VALUES (2, 1, '小学' || char(10) || '词汇', 'xiǎo xué cí huì', '一年级上册', 2,
    '小学一年级上册：课文《秋天》《小小的船》《江南》', '学习资料包',
    '一年级上册课文里的常用词语，配有拼音和释义。',
    'datum', 'vocabulary', 'zidian_full.db', 4, 2);
INSERT INTO entry VALUES (3, 2, '百家姓', 'bǎi jiā xìng', '国学启蒙', 3,
    '《百家姓》开篇三句：赵钱孙李，周吴郑王，冯陈褚卫，蒋沈韩杨，朱秦尤许，何吕施张', '学习资料包',
    '《百家姓》开篇的二十四个姓氏，每个姓配有拼音和一位历史名人。',
    'datum', 'baijiaxing', 'zidian_full.db', 3, 1);

CREATE TABLE theme (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, content TEXT, sort INTEGER);
INSERT INTO theme VALUES (1, '一年级上册 识字', '天地人、金木水火土、口耳目、日月水火、对韵歌',
    '一年级上册五篇识字课的生字，带拼音和组词，一课一个计划。', 1);
INSERT INTO theme VALUES (2, '一年级上册 课文', '秋天、小小的船、江南的生字和词语',
    '一年级上册前三篇课文的生字和词语，先认字，再学词。', 2);
INSERT INTO theme VALUES (3, '百家姓', '赵钱孙李，周吴郑王',
    '《百家姓》开篇三句的二十四个姓氏，认一认这些姓，也认识几位历史名人。', 3);

CREATE TABLE theme_lesson (_id INTEGER PRIMARY KEY, theme_id INTEGER, lesson_id INTEGER, name TEXT, type INTEGER,
    db_name TEXT, table_name TEXT, sort INTEGER);
INSERT INTO theme_lesson VALUES (1, 1, 1, '识字1 天地人', 0, 'datum', 'tingxie', 1);
INSERT INTO theme_lesson VALUES (2, 1, 2, '识字2 金木水火土', 1, 'datum', 'tingxie', 2);
INSERT INTO theme_lesson VALUES (3, 1, 3, '识字3 口耳目', 2, 'datum', 'tingxie', 3);
INSERT INTO theme_lesson VALUES (4, 1, 4, '识字4 日月水火', 0, 'datum', 'tingxie', 4);
INSERT INTO theme_lesson VALUES (5, 1, 5, '识字5 对韵歌', 1, 'datum', 'tingxie', 5);
INSERT INTO theme_lesson VALUES (6, 2, 6, '课文1 秋天', 0, 'datum', 'tingxie', 1);
INSERT INTO theme_lesson VALUES (7, 2, 1, '课文1 秋天 词语', 0, 'datum', 'vocabulary', 2);
INSERT INTO theme_lesson VALUES (8, 2, 7, '课文2 小小的船', 1, 'datum', 'tingxie', 3);
INSERT INTO theme_lesson VALUES (9, 2, 2, '课文2 小小的船 词语', 1, 'datum', 'vocabulary', 4);
INSERT INTO theme_lesson VALUES (10, 2, 8, '课文3 江南', 2, 'datum', 'tingxie', 5);
INSERT INTO theme_lesson VALUES (11, 2, 3, '课文3 江南 词语', 2, 'datum', 'vocabulary', 6);
INSERT INTO theme_lesson VALUES (12, 3, 1, '赵钱孙李 周吴郑王', 0, 'datum', 'baijiaxing', 1);
INSERT INTO theme_lesson VALUES (13, 3, 2, '冯陈褚卫 蒋沈韩杨', 1, 'datum', 'baijiaxing', 2);
INSERT INTO theme_lesson VALUES (14, 3, 3, '朱秦尤许 何吕施张', 2, 'datum', 'baijiaxing', 3);

CREATE TABLE book (_id INTEGER PRIMARY KEY, table_name TEXT, book_id INTEGER, name TEXT);
INSERT INTO book VALUES (1, 'tingxie', 1, '识字1 天地人');
INSERT INTO book VALUES (2, 'tingxie', 2, '识字2 金木水火土');
INSERT INTO book VALUES (3, 'tingxie', 3, '识字3 口耳目');
INSERT INTO book VALUES (4, 'tingxie', 4, '识字4 日月水火');
INSERT INTO book VALUES (5, 'tingxie', 5, '识字5 对韵歌');
INSERT INTO book VALUES (6, 'tingxie', 6, '课文1 秋天');
INSERT INTO book VALUES (7, 'tingxie', 7, '课文2 小小的船');
INSERT INTO book VALUES (8, 'tingxie', 8, '课文3 江南');
INSERT INTO book VALUES (9, 'vocabulary', 1, '课文1 秋天 词语');
INSERT INTO book VALUES (10, 'vocabulary', 2, '课文2 小小的船 词语');
INSERT INTO book VALUES (11, 'vocabulary', 3, '课文3 江南 词语');
INSERT INTO book VALUES (12, 'baijiaxing', 1, '赵钱孙李 周吴郑王');
INSERT INTO book VALUES (13, 'baijiaxing', 2, '冯陈褚卫 蒋沈韩杨');
INSERT INTO book VALUES (14, 'baijiaxing', 3, '朱秦尤许 何吕施张');
