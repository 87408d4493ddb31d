-- datum.db: the study books, package "datum" (request/catalog/AccountManager2, version 1).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/datum.sql stubs/server/packages/datum.db
--
-- One table per book table of the material database (src/main/assets-src/material.sql, entry.table_name):
--   <table>       its catalogs (lessons): _id = catalog id (book id), name, count_text (its digits are the
--                 word count, a study plan's size), type 1 characters / 2 words, sort
--   <table>_word  their words: catalog_id, unit (group title), word, pinyin (tone marks), description, sort
-- Keep the catalog names in step with the "book" table of material.sql.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE tingxie (_id INTEGER PRIMARY KEY, name TEXT, count_text TEXT, type INTEGER, sort INTEGER);
INSERT INTO tingxie VALUES (1, '识字1 天地人', '6个生字', 1, 1);
INSERT INTO tingxie VALUES (2, '识字2 金木水火土', '7个生字', 1, 2);
INSERT INTO tingxie VALUES (3, '识字3 口耳目', '7个生字', 1, 3);
INSERT INTO tingxie VALUES (4, '识字4 日月水火', '8个生字', 1, 4);
INSERT INTO tingxie VALUES (5, '识字5 对韵歌', '7个生字', 1, 5);
INSERT INTO tingxie VALUES (6, '课文1 秋天', '10个生字', 1, 6);
INSERT INTO tingxie VALUES (7, '课文2 小小的船', '10个生字', 1, 7);
INSERT INTO tingxie VALUES (8, '课文3 江南', '9个生字', 1, 8);

CREATE TABLE tingxie_word (_id INTEGER PRIMARY KEY, catalog_id INTEGER, unit TEXT, word TEXT, pinyin TEXT,
    description TEXT, sort INTEGER);
INSERT INTO tingxie_word VALUES (1, 1, '生字', '天', 'tiān', '天空 天地 今天', 1);
INSERT INTO tingxie_word VALUES (2, 1, '生字', '地', 'dì', '土地 大地 地上', 2);
INSERT INTO tingxie_word VALUES (3, 1, '生字', '人', 'rén', '人们 大人 工人', 3);
INSERT INTO tingxie_word VALUES (4, 1, '生字', '你', 'nǐ', '你们 你好', 4);
INSERT INTO tingxie_word VALUES (5, 1, '生字', '我', 'wǒ', '我们 我的', 5);
INSERT INTO tingxie_word VALUES (6, 1, '生字', '他', 'tā', '他们 他人', 6);
INSERT INTO tingxie_word VALUES (7, 2, '生字', '一', 'yī', '一个 一天 十一', 7);
INSERT INTO tingxie_word VALUES (8, 2, '生字', '二', 'èr', '二十 十二', 8);
INSERT INTO tingxie_word VALUES (9, 2, '生字', '三', 'sān', '三个 三月', 9);
INSERT INTO tingxie_word VALUES (10, 2, '生字', '四', 'sì', '四个 四季', 10);
INSERT INTO tingxie_word VALUES (11, 2, '生字', '五', 'wǔ', '五个 五月', 11);
INSERT INTO tingxie_word VALUES (12, 2, '生字', '上', 'shàng', '上下 上面 天上', 12);
INSERT INTO tingxie_word VALUES (13, 2, '生字', '下', 'xià', '下面 下雨 地下', 13);
INSERT INTO tingxie_word VALUES (14, 3, '生字', '口', 'kǒu', '口水 人口 门口', 14);
INSERT INTO tingxie_word VALUES (15, 3, '生字', '耳', 'ěr', '耳朵 木耳', 15);
INSERT INTO tingxie_word VALUES (16, 3, '生字', '目', 'mù', '目光 耳目 题目', 16);
INSERT INTO tingxie_word VALUES (17, 3, '生字', '手', 'shǒu', '手指 小手 双手', 17);
INSERT INTO tingxie_word VALUES (18, 3, '生字', '足', 'zú', '手足 足球 满足', 18);
INSERT INTO tingxie_word VALUES (19, 3, '生字', '站', 'zhàn', '站立 车站', 19);
INSERT INTO tingxie_word VALUES (20, 3, '生字', '坐', 'zuò', '坐下 请坐', 20);
INSERT INTO tingxie_word VALUES (21, 4, '生字', '日', 'rì', '日子 日出 生日', 21);
INSERT INTO tingxie_word VALUES (22, 4, '生字', '月', 'yuè', '月亮 月光 一月', 22);
INSERT INTO tingxie_word VALUES (23, 4, '生字', '水', 'shuǐ', '水果 河水 雨水', 23);
INSERT INTO tingxie_word VALUES (24, 4, '生字', '火', 'huǒ', '火山 大火 火车', 24);
INSERT INTO tingxie_word VALUES (25, 4, '生字', '山', 'shān', '山上 大山 高山', 25);
INSERT INTO tingxie_word VALUES (26, 4, '生字', '石', 'shí', '石头 石子 山石', 26);
INSERT INTO tingxie_word VALUES (27, 4, '生字', '田', 'tián', '田地 水田 田野', 27);
INSERT INTO tingxie_word VALUES (28, 4, '生字', '禾', 'hé', '禾苗', 28);
INSERT INTO tingxie_word VALUES (29, 5, '生字', '对', 'duì', '对联 不对 对面', 29);
INSERT INTO tingxie_word VALUES (30, 5, '生字', '云', 'yún', '白云 云朵 乌云', 30);
INSERT INTO tingxie_word VALUES (31, 5, '生字', '雨', 'yǔ', '雨水 下雨 雨伞', 31);
INSERT INTO tingxie_word VALUES (32, 5, '生字', '风', 'fēng', '大风 风雨 春风', 32);
INSERT INTO tingxie_word VALUES (33, 5, '生字', '花', 'huā', '花朵 红花 开花', 33);
INSERT INTO tingxie_word VALUES (34, 5, '生字', '鸟', 'niǎo', '小鸟 鸟儿 飞鸟', 34);
INSERT INTO tingxie_word VALUES (35, 5, '生字', '虫', 'chóng', '虫子 小虫 昆虫', 35);
INSERT INTO tingxie_word VALUES (36, 6, '生字', '秋', 'qiū', '秋天 秋风 秋叶', 36);
INSERT INTO tingxie_word VALUES (37, 6, '生字', '气', 'qì', '天气 空气 生气', 37);
INSERT INTO tingxie_word VALUES (38, 6, '生字', '了', 'le', '好了 来了', 38);
INSERT INTO tingxie_word VALUES (39, 6, '生字', '树', 'shù', '大树 树叶 树木', 39);
INSERT INTO tingxie_word VALUES (40, 6, '生字', '叶', 'yè', '树叶 叶子 落叶', 40);
INSERT INTO tingxie_word VALUES (41, 6, '生字', '片', 'piàn', '一片 叶片', 41);
INSERT INTO tingxie_word VALUES (42, 6, '生字', '大', 'dà', '大人 大小 大雁', 42);
INSERT INTO tingxie_word VALUES (43, 6, '生字', '飞', 'fēi', '飞机 飞鸟 起飞', 43);
INSERT INTO tingxie_word VALUES (44, 6, '生字', '会', 'huì', '会说 会飞 开会', 44);
INSERT INTO tingxie_word VALUES (45, 6, '生字', '个', 'gè', '一个 个子 个人', 45);
INSERT INTO tingxie_word VALUES (46, 7, '生字', '的', 'de', '我的 你的 红的', 46);
INSERT INTO tingxie_word VALUES (47, 7, '生字', '船', 'chuán', '小船 木船 船只', 47);
INSERT INTO tingxie_word VALUES (48, 7, '生字', '两', 'liǎng', '两个 两头 两边', 48);
INSERT INTO tingxie_word VALUES (49, 7, '生字', '头', 'tóu', '头发 两头 石头', 49);
INSERT INTO tingxie_word VALUES (50, 7, '生字', '在', 'zài', '在家 正在 现在', 50);
INSERT INTO tingxie_word VALUES (51, 7, '生字', '里', 'lǐ', '里面 家里 这里', 51);
INSERT INTO tingxie_word VALUES (52, 7, '生字', '看', 'kàn', '看见 好看 看书', 52);
INSERT INTO tingxie_word VALUES (53, 7, '生字', '见', 'jiàn', '看见 再见 见面', 53);
INSERT INTO tingxie_word VALUES (54, 7, '生字', '闪', 'shǎn', '闪闪 闪光 闪电', 54);
INSERT INTO tingxie_word VALUES (55, 7, '生字', '星', 'xīng', '星星 星空 明星', 55);
INSERT INTO tingxie_word VALUES (56, 8, '生字', '江', 'jiāng', '江水 长江 江南', 56);
INSERT INTO tingxie_word VALUES (57, 8, '生字', '南', 'nán', '南方 江南 南北', 57);
INSERT INTO tingxie_word VALUES (58, 8, '生字', '可', 'kě', '可以 可是 可爱', 58);
INSERT INTO tingxie_word VALUES (59, 8, '生字', '采', 'cǎi', '采花 采莲 采集', 59);
INSERT INTO tingxie_word VALUES (60, 8, '生字', '莲', 'lián', '莲花 莲叶 莲子', 60);
INSERT INTO tingxie_word VALUES (61, 8, '生字', '鱼', 'yú', '小鱼 金鱼 鱼儿', 61);
INSERT INTO tingxie_word VALUES (62, 8, '生字', '东', 'dōng', '东方 东西 东南', 62);
INSERT INTO tingxie_word VALUES (63, 8, '生字', '西', 'xī', '西方 东西 西瓜', 63);
INSERT INTO tingxie_word VALUES (64, 8, '生字', '北', 'běi', '北方 南北 东北', 64);

CREATE TABLE vocabulary (_id INTEGER PRIMARY KEY, name TEXT, count_text TEXT, type INTEGER, sort INTEGER);
INSERT INTO vocabulary VALUES (1, '课文1 秋天 词语', '5个词语', 2, 1);
INSERT INTO vocabulary VALUES (2, '课文2 小小的船 词语', '5个词语', 2, 2);
INSERT INTO vocabulary VALUES (3, '课文3 江南 词语', '5个词语', 2, 3);

CREATE TABLE vocabulary_word (_id INTEGER PRIMARY KEY, catalog_id INTEGER, unit TEXT, word TEXT, pinyin TEXT,
    description TEXT, sort INTEGER);
INSERT INTO vocabulary_word VALUES (1, 1, '词语', '秋天', 'qiū tiān', '一年四季中的第三季，天气转凉，树叶变黄。', 1);
INSERT INTO vocabulary_word VALUES (2, 1, '词语', '天气', 'tiān qì', '一段时间里阴晴、冷热、风雨等情况。', 2);
INSERT INTO vocabulary_word VALUES (3, 1, '词语', '树叶', 'shù yè', '树木的叶子。', 3);
INSERT INTO vocabulary_word VALUES (4, 1, '词语', '大雁', 'dà yàn', '一种候鸟，秋天成群往南方飞，排成“一”字或“人”字。', 4);
INSERT INTO vocabulary_word VALUES (5, 1, '词语', '一会儿', 'yí huìr', '很短的一段时间。', 5);
INSERT INTO vocabulary_word VALUES (6, 2, '词语', '小船', 'xiǎo chuán', '小的船。', 6);
INSERT INTO vocabulary_word VALUES (7, 2, '词语', '弯弯', 'wān wān', '弯曲的样子，像月牙儿。', 7);
INSERT INTO vocabulary_word VALUES (8, 2, '词语', '两头', 'liǎng tóu', '东西的两端。', 8);
INSERT INTO vocabulary_word VALUES (9, 2, '词语', '星星', 'xīng xing', '夜空中闪闪发光的星体。', 9);
INSERT INTO vocabulary_word VALUES (10, 2, '词语', '看见', 'kàn jiàn', '看到。', 10);
INSERT INTO vocabulary_word VALUES (11, 3, '词语', '江南', 'jiāng nán', '长江以南的地方。', 11);
INSERT INTO vocabulary_word VALUES (12, 3, '词语', '莲叶', 'lián yè', '荷叶，莲的叶子。', 12);
INSERT INTO vocabulary_word VALUES (13, 3, '词语', '鱼儿', 'yú ér', '鱼。', 13);
INSERT INTO vocabulary_word VALUES (14, 3, '词语', '东西', 'dōng xī', '东边和西边。', 14);
INSERT INTO vocabulary_word VALUES (15, 3, '词语', '南北', 'nán běi', '南边和北边。', 15);

CREATE TABLE baijiaxing (_id INTEGER PRIMARY KEY, name TEXT, count_text TEXT, type INTEGER, sort INTEGER);
INSERT INTO baijiaxing VALUES (1, '赵钱孙李 周吴郑王', '8个姓氏', 1, 1);
INSERT INTO baijiaxing VALUES (2, '冯陈褚卫 蒋沈韩杨', '8个姓氏', 1, 2);
INSERT INTO baijiaxing VALUES (3, '朱秦尤许 何吕施张', '8个姓氏', 1, 3);

CREATE TABLE baijiaxing_word (_id INTEGER PRIMARY KEY, catalog_id INTEGER, unit TEXT, word TEXT, pinyin TEXT,
    description TEXT, sort INTEGER);
INSERT INTO baijiaxing_word VALUES (1, 1, '赵钱孙李', '赵', 'zhào', '赵云，三国蜀汉名将', 1);
INSERT INTO baijiaxing_word VALUES (2, 1, '赵钱孙李', '钱', 'qián', '钱学森，科学家', 2);
INSERT INTO baijiaxing_word VALUES (3, 1, '赵钱孙李', '孙', 'sūn', '孙思邈，唐代医学家', 3);
INSERT INTO baijiaxing_word VALUES (4, 1, '赵钱孙李', '李', 'lǐ', '李白，唐代诗人', 4);
INSERT INTO baijiaxing_word VALUES (5, 1, '周吴郑王', '周', 'zhōu', '周瑜，三国东吴名将', 5);
INSERT INTO baijiaxing_word VALUES (6, 1, '周吴郑王', '吴', 'wú', '吴承恩，《西游记》作者', 6);
INSERT INTO baijiaxing_word VALUES (7, 1, '周吴郑王', '郑', 'zhèng', '郑和，明代航海家', 7);
INSERT INTO baijiaxing_word VALUES (8, 1, '周吴郑王', '王', 'wáng', '王羲之，东晋书法家', 8);
INSERT INTO baijiaxing_word VALUES (9, 2, '冯陈褚卫', '冯', 'féng', '冯梦龙，明代文学家', 9);
INSERT INTO baijiaxing_word VALUES (10, 2, '冯陈褚卫', '陈', 'chén', '陈胜，秦末起义领袖', 10);
INSERT INTO baijiaxing_word VALUES (11, 2, '冯陈褚卫', '褚', 'chǔ', '褚遂良，唐代书法家', 11);
INSERT INTO baijiaxing_word VALUES (12, 2, '冯陈褚卫', '卫', 'wèi', '卫青，西汉名将', 12);
INSERT INTO baijiaxing_word VALUES (13, 2, '蒋沈韩杨', '蒋', 'jiǎng', '蒋捷，宋代词人', 13);
INSERT INTO baijiaxing_word VALUES (14, 2, '蒋沈韩杨', '沈', 'shěn', '沈括，《梦溪笔谈》作者', 14);
INSERT INTO baijiaxing_word VALUES (15, 2, '蒋沈韩杨', '韩', 'hán', '韩愈，唐代文学家', 15);
INSERT INTO baijiaxing_word VALUES (16, 2, '蒋沈韩杨', '杨', 'yáng', '杨万里，宋代诗人', 16);
INSERT INTO baijiaxing_word VALUES (17, 3, '朱秦尤许', '朱', 'zhū', '朱熹，宋代思想家', 17);
INSERT INTO baijiaxing_word VALUES (18, 3, '朱秦尤许', '秦', 'qín', '秦观，宋代词人', 18);
INSERT INTO baijiaxing_word VALUES (19, 3, '朱秦尤许', '尤', 'yóu', '尤袤，宋代诗人', 19);
INSERT INTO baijiaxing_word VALUES (20, 3, '朱秦尤许', '许', 'xǔ', '许慎，《说文解字》作者', 20);
INSERT INTO baijiaxing_word VALUES (21, 3, '何吕施张', '何', 'hé', '何承天，南朝天文学家', 21);
INSERT INTO baijiaxing_word VALUES (22, 3, '何吕施张', '吕', 'lǚ', '吕蒙，三国东吴名将', 22);
INSERT INTO baijiaxing_word VALUES (23, 3, '何吕施张', '施', 'shī', '施耐庵，《水浒传》作者', 23);
INSERT INTO baijiaxing_word VALUES (24, 3, '何吕施张', '张', 'zhāng', '张衡，东汉科学家', 24);

