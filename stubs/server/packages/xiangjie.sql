-- xiangjie.db: detailed explanations, package "xiangjie" (db/xiangjie/XiangjieDatabase, version 3).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/xiangjie.sql stubs/server/packages/xiangjie.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 3;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE xiangjie (_id INTEGER PRIMARY KEY, zi TEXT, zhujie BLOB);
INSERT INTO xiangjie VALUES (23383, '字', blob('〈名〉
1. 文字，用来记录语言的符号。如：汉字；字母；识字。
2. 字音。如：字正腔圆；咬字清楚。
3. 书法作品；字体。如：字画；楷字。
4. 字据，合同。如：立字为凭。
5. 古人在本名以外另起的别名，多与本名意义相关。如：岳飞字鹏举。
〈动〉
1. 生育，养育。《易·屯》：“女子贞不字，十年乃字。”
2. 旧时称女子许配。如：待字闺中。'));
INSERT INTO xiangjie VALUES (20856, '典', blob('〈名〉
1. 可以作为标准、典范的重要书籍。如：经典；词典；字典。
2. 标准，法则。如：典范；典章。
3. 诗文中引用的古书中的故事或有出处的词句。如：典故；用典。
4. 隆重举行的仪式。如：盛典；庆典；开国大典。
〈动〉
1. 主持，主管。如：典试。
2. 抵押。如：典当；典押。'));
INSERT INTO xiangjie VALUES (20013, '中', blob('zhōng 〈名〉
1. 和四方、上下或两端距离同等的地位；中心。如：中央；居中。
2. 指中国。如：中文；中医；古今中外。
3. 在一定范围内，里面。如：家中；水中。
4. 性质、等级在两端之间的。如：中等；中级。
zhòng 〈动〉
1. 正对上，恰好合上。如：中选；中奖；打中。
2. 受到，遭受。如：中毒；中暑；中弹。'));
INSERT INTO xiangjie VALUES (20154, '人', blob('〈名〉
1. 能制造工具并使用工具进行劳动的高等动物。如：人类；男人；女人。
2. 别人，他人。如：待人热诚；助人为乐。
3. 人的品质、性格或名誉。如：为人；丢人。
4. 指人手或人才。如：这里缺人；人多力量大。'));
INSERT INTO xiangjie VALUES (22823, '大', blob('dà 〈形〉
1. 在体积、面积、数量、力量、强度等方面超过一般或超过所比较的对象，与“小”相对。如：大山；大事。
2. 规模广，程度深，性质重要。如：大干；大笑；大局。
3. 年长，排行第一。如：老大；大哥。
dài
〔大夫〕医生。'));
INSERT INTO xiangjie VALUES (27700, '水', blob('〈名〉
1. 无色、无臭、透明的液体，在标准大气压下，0℃时凝结成冰，100℃时沸腾。如：水稻；水库。
2. 河流。如：汉水；湘水。
3. 江河湖海的通称。如：水陆交通；水产。
4. 液汁。如：墨水；药水。'));
INSERT INTO xiangjie VALUES (26408, '木', blob('〈名〉
1. 树类植物的通称。如：树木；木本植物。
2. 木头，木料。如：木材；木器；木板。
3. 棺材。如：棺木；行将就木。
〈形〉
1. 质朴。如：木讷。
2. 感觉不灵敏，失去知觉。如：麻木；手冻木了。'));
INSERT INTO xiangjie VALUES (26085, '日', blob('〈名〉
1. 太阳。如：日出；日落；日光。
2. 白天，与“夜”相对。如：日班；日场。
3. 天，一昼夜。如：今日；明日；多日不见。
4. 时候。如：往日；来日方长。'));
INSERT INTO xiangjie VALUES (26376, '月', blob('〈名〉
1. 月球，地球的卫星。如：月亮；月光；明月。
2. 计时单位，一年分十二个月。如：月份；月底。
3. 按月出现的，每月的。如：月刊；月薪。
4. 形状像月亮的，圆的。如：月饼；月琴。'));
INSERT INTO xiangjie VALUES (26126, '明', blob('〈形〉
1. 亮，与“暗”相对。如：明亮；光明。
2. 清楚。如：明白；说明；明确。
3. 公开，显露在外，不隐蔽。如：明说；明码。
4. 次于今年、今天的。如：明年；明天。
〈名〉
朝代名，公元1368—1644年，朱元璋所建。'));
