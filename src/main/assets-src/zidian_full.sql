-- zidian_full.db: the character dictionary shipped in src/main/assets (read by chardb/DictDatabase).
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py src/main/assets-src/zidian_full.sql \
--       src/main/assets/zidian_full.db src/main/assets/zidian_full.info
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py).
--
-- zi: one row a character, _id = its code point.
--   py      readings without tone, '#' around each ("#zhong#"); ü is written v
--   pinyin  readings with tone marks, '#' around each ("#zhōng#zhòng#")
--   fzi/jtz traditional / simplified forms, '#' around each
--   zipin   2 common, 1 less common, 0 rare
--   jiegou  1 single, 2 top-bottom, 3 top-middle-bottom, 4 left-right, 5 left-middle-right,
--           6 half enclosed, 7 enclosed, 8 inlaid, 9 triangle
--   chaizibishun  characters that contain this one: "common#less common#rare"
--   zhujie  explanation, wys basic meaning (both encoded)
-- ci: words; pinyin with '#' between the syllables; chengyu 1 for idioms.
-- style: style sheets of the text sizes 1..3 (4 = fallback).

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE zi (
    _id INTEGER PRIMARY KEY,
    zi TEXT,
    jtz TEXT,
    fzi TEXT,
    py TEXT,
    zipin INTEGER,
    pinyin TEXT,
    wubi TEXT,
    bushou TEXT,
    jiegou INTEGER,
    zongbihua INTEGER,
    buwaibihua INTEGER,
    zhujie BLOB,
    chaizibishun TEXT,
    wys BLOB,
    cangjie TEXT,
    zhengma TEXT,
    sijiao TEXT
);
CREATE INDEX zi_zi ON zi (zi);

INSERT INTO zi VALUES (23383, '字', '', '', '#zi#', 2, '#zì#', 'PBF', '子', 2, 6, 3,
    blob('1. 用来记录语言的符号：汉～。～母。
2. 字音：～正腔圆。
3. 书法作品：～画。
4. 根据人名中的字义另取的别名：岳飞～鹏举。'),
    '##', blob('文字；字音；书法作品；表字。'), 'JND', '', '3040');
INSERT INTO zi VALUES (20856, '典', '', '', '#dian#', 2, '#diǎn#', 'MAWU', '八', 2, 8, 6,
    blob('1. 可以作为标准、典范的书籍：～籍。词～。字～。
2. 标准，法则：～范。～章。
3. 诗文中引用的古书中的故事或词句：用～。～故。
4. 隆重举行的仪式：盛～。庆～。'),
    '##', blob('典籍；法则；典故；典礼。'), 'TBC', '', '5580');
INSERT INTO zi VALUES (27721, '汉', '', '#漢#', '#han#', 2, '#hàn#', 'ICY', '氵', 4, 5, 2,
    blob('1. 朝代名：～朝。
2. 汉族：～人。～语。
3. 男子：好～。老～。
4. 指银河：银～。'),
    '##', NULL, 'EE', '', '3714');
INSERT INTO zi VALUES (35821, '语', '', '#語#', '#yu#', 2, '#yǔ#', 'YGKG', '讠', 4, 9, 7,
    blob('1. 话：汉～。外～。～言。
2. 说：细～。低～。
3. 谚语，成语：～云。
4. 代替语言的动作：手～。旗～。'),
    '##', NULL, 'IVMR', '', '');
INSERT INTO zi VALUES (23398, '学', '', '#學#', '#xue#', 2, '#xué#', 'IPBF', '子', 2, 8, 5,
    blob('1. 学习：～文化。～技术。
2. 模仿：～鸡叫。
3. 学问：治～。博～多才。
4. 学科：数～。哲～。
5. 学校：小～。大～。'),
    '##', NULL, 'FBND', '', '9040');
INSERT INTO zi VALUES (20064, '习', '', '#習#', '#xi#', 2, '#xí#', 'NUD', '乙', 1, 3, 2,
    blob('1. 学过后再温熟，反复地学，使熟练：复～。练～。
2. 对某事熟悉：～闻。
3. 习惯：积～。恶～。'),
    '##', NULL, '', '', '1712');
INSERT INTO zi VALUES (20013, '中', '', '', '#zhong#', 2, '#zhōng#zhòng#', 'KHK', '丨', 1, 4, 3,
    blob('zhōng
1. 和四方、上下或两端距离同等的地位：～心。～央。
2. 指中国：～文。～医。
3. 在一定范围内，里面：房～。
zhòng
1. 正对上，恰好合上：～奖。打～。
2. 受到，遭受：～毒。～暑。'),
    '##', blob('中心；中国；里面。'), 'L', '', '5000');
INSERT INTO zi VALUES (22269, '国', '', '#國#', '#guo#', 2, '#guó#', 'LGYI', '囗', 7, 8, 5,
    blob('1. 国家：～土。祖～。
2. 代表或象征国家的：～旗。～歌。
3. 指本国的：～产。～货。'),
    '##', NULL, 'WMGI', '', '');
INSERT INTO zi VALUES (20154, '人', '', '', '#ren#', 2, '#rén#', 'W', '人', 1, 2, 0,
    blob('1. 由类人猿进化而成的能制造和使用工具进行劳动、并能运用语言进行交际的动物：～类。
2. 别人：助～为乐。
3. 人的品质、性情：为～。
4. 人手，人才：～多力量大。'),
    '##', blob('人类；别人；人品。'), 'O', '', '8000');
INSERT INTO zi VALUES (22823, '大', '', '', '#da#dai#', 2, '#dà#dài#', 'DDDD', '大', 1, 3, 0,
    blob('dà
1. 在体积、面积、数量、力量、强度等方面超过一般或超过所比较的对象，与“小”相对：～山。～事。
2. 规模广，程度深：～干。～笑。
3. 年长，排行第一：老～。～哥。
dài
〔～夫〕医生。'),
    '##', blob('与“小”相对；年长；大夫。'), 'K', '', '4003');
INSERT INTO zi VALUES (23567, '小', '', '', '#xiao#', 2, '#xiǎo#', 'IHTY', '小', 1, 3, 0,
    blob('1. 面积、体积、容量、数量、强度、力量不及一般或不及比较的对象，与“大”相对：～雨。～路。
2. 年幼，排行最末：～孩。
3. 谦辞：～店。～弟。'),
    '##', NULL, 'NC', '', '9000');
INSERT INTO zi VALUES (27700, '水', '', '', '#shui#', 2, '#shuǐ#', 'IIII', '水', 1, 4, 0,
    blob('1. 一种无色、无臭、透明的液体：～稻。～库。
2. 河流：汉～。
3. 江河湖海的通称：～陆交通。
4. 液汁：墨～。'),
    '##淼', NULL, 'E', '', '1223');
INSERT INTO zi VALUES (26408, '木', '', '', '#mu#', 2, '#mù#', 'SSSS', '木', 1, 4, 0,
    blob('1. 树类植物的通称：树～。～本植物。
2. 木头，木料：～材。～器。
3. 质朴：～讷。
4. 感觉不灵敏，失去知觉：麻～。'),
    '林森#沐#', NULL, 'D', '', '4090');
INSERT INTO zi VALUES (26519, '林', '', '', '#lin#', 2, '#lín#', 'SSY', '木', 4, 8, 4,
    blob('1. 成片的树木：树～。森～。
2. 聚集在一起的同类的人或事物：碑～。艺～。
3. 姓。'),
    '森##', NULL, 'DD', '', '4499');
INSERT INTO zi VALUES (26862, '森', '', '', '#sen#', 2, '#sēn#', 'SSSU', '木', 9, 12, 8,
    blob('1. 树木多：～林。
2. 众多，繁密：～～。
3. 幽深可怕的样子：阴～。'),
    '##', NULL, 'DDD', '', '4099');
INSERT INTO zi VALUES (27792, '沐', '', '', '#mu#', 1, '#mù#', 'ISY', '氵', 4, 7, 4,
    blob('1. 洗头发：～浴（洗头洗澡）。
2. 蒙受，受润泽：～恩。
3. 姓。'),
    '##', NULL, 'ED', '', '3419');
INSERT INTO zi VALUES (28156, '淼', '', '', '#miao#', 0, '#miǎo#', 'IIIU', '水', 9, 12, 8,
    blob('水大的样子（多用于人名）。'),
    '##', NULL, 'EEE', '', '');
INSERT INTO zi VALUES (26085, '日', '', '', '#ri#', 2, '#rì#', 'JJJJ', '日', 1, 4, 0,
    blob('1. 太阳：～出。～落。
2. 白天，与“夜”相对：～班。
3. 天，一昼夜：今～。明～。
4. 时候：往～。'),
    '明##', NULL, 'A', '', '6010');
INSERT INTO zi VALUES (26376, '月', '', '', '#yue#', 2, '#yuè#', 'EEEE', '月', 1, 4, 0,
    blob('1. 地球的卫星：～亮。～光。
2. 计时单位，一年分十二个月：～份。
3. 按月出现的，每月的：～刊。～薪。'),
    '明##', NULL, 'B', '', '7722');
INSERT INTO zi VALUES (26126, '明', '', '', '#ming#', 2, '#míng#', 'JEG', '日', 4, 8, 4,
    blob('1. 亮，与“暗”相对：～亮。光～。
2. 清楚：～白。说～。
3. 公开，显露在外，不隐蔽：～说。
4. 次于今年、今天的：～年。～天。
5. 朝代名：～朝。'),
    '##', blob('光亮；清楚；公开；次于今天的。'), 'AB', '', '6702');

CREATE TABLE ci (_id INTEGER PRIMARY KEY, ci TEXT, pinyin TEXT, chengyu INTEGER);
CREATE INDEX ci_ci ON ci (ci);
INSERT INTO ci (ci, pinyin, chengyu) VALUES
    ('字典', 'zì#diǎn', 0),
    ('汉字', 'hàn#zì', 0),
    ('字母', 'zì#mǔ', 0),
    ('汉语', 'hàn#yǔ', 0),
    ('语言', 'yǔ#yán', 0),
    ('学习', 'xué#xí', 0),
    ('学生', 'xué#shēng', 0),
    ('小学', 'xiǎo#xué', 0),
    ('中学', 'zhōng#xué', 0),
    ('大学', 'dà#xué', 0),
    ('练习', 'liàn#xí', 0),
    ('中国', 'zhōng#guó', 0),
    ('中心', 'zhōng#xīn', 0),
    ('中奖', 'zhòng#jiǎng', 0),
    ('打中', 'dǎ#zhòng', 0),
    ('国家', 'guó#jiā', 0),
    ('人民', 'rén#mín', 0),
    ('大人', 'dà#rén', 0),
    ('大小', 'dà#xiǎo', 0),
    ('大夫', 'dài#fu', 0),
    ('小心', 'xiǎo#xīn', 0),
    ('山水', 'shān#shuǐ', 0),
    ('水果', 'shuǐ#guǒ', 0),
    ('木头', 'mù#tou', 0),
    ('树木', 'shù#mù', 0),
    ('森林', 'sēn#lín', 0),
    ('树林', 'shù#lín', 0),
    ('沐浴', 'mù#yù', 0),
    ('日月', 'rì#yuè', 0),
    ('明日', 'míng#rì', 0),
    ('明月', 'míng#yuè', 0),
    ('月亮', 'yuè#liang', 0),
    ('明白', 'míng#bai', 0),
    ('人山人海', 'rén#shān#rén#hǎi', 1),
    ('日新月异', 'rì#xīn#yuè#yì', 1),
    ('学以致用', 'xué#yǐ#zhì#yòng', 1),
    ('一字千金', 'yī#zì#qiān#jīn', 1),
    ('引经据典', 'yǐn#jīng#jù#diǎn', 1),
    ('大公无私', 'dà#gōng#wú#sī', 1),
    ('水落石出', 'shuǐ#luò#shí#chū', 1),
    ('独木不成林', 'dú#mù#bù#chéng#lín', 1),
    ('中流砥柱', 'zhōng#liú#dǐ#zhù', 1),
    ('习以为常', 'xí#yǐ#wéi#cháng', 1),
    ('国泰民安', 'guó#tài#mín#ān', 1);
