-- kangxi.db: 康熙字典, package "kangxi" (data/kangxi/KangxiDatabase, version 1). bihua = stroke count in the Kangxi dictionary.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/kangxi.sql stubs/server/packages/kangxi.db
-- blob('...') stores a text as utils/BlobCodec decodes it (see build_db.py). _id = code point of the character.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE style (_id INTEGER PRIMARY KEY, css TEXT);
INSERT INTO style VALUES (1, '<style>body{font-size:15px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (2, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (3, '<style>body{font-size:21px;line-height:1.6;color:#333333;}</style>');
INSERT INTO style VALUES (4, '<style>body{font-size:18px;line-height:1.6;color:#333333;}</style>');

CREATE TABLE kangxi (_id INTEGER PRIMARY KEY, zi TEXT, bihua INTEGER, zhujie BLOB);
INSERT INTO kangxi VALUES (23383, '字', 6, blob('【寅集上】【子部】
《唐韻》疾置切《集韻》《韻會》疾二切，𠀤音孳。
《說文》乳也。从子在宀下，子亦聲。
《易·屯卦》女子貞不字，十年乃字。'));
INSERT INTO kangxi VALUES (20856, '典', 8, blob('【子集下】【八部】
《唐韻》多殄切《集韻》《韻會》《正韻》多殄切，𠀤音腆。
《說文》五帝之書也。
《爾雅·釋詁》典，常也。'));
INSERT INTO kangxi VALUES (20013, '中', 4, blob('【子集上】【丨部】
《唐韻》陟弓切《集韻》《韻會》《正韻》陟隆切，𠀤音忠。
《說文》内也。从口丨，上下通也。'));
INSERT INTO kangxi VALUES (20154, '人', 2, blob('【子集中】【人部】
《唐韻》如鄰切《集韻》《韻會》《正韻》而鄰切，𠀤音仁。
《說文》天地之性最貴者也。'));
INSERT INTO kangxi VALUES (22823, '大', 3, blob('【丑集下】【大部】
《唐韻》《集韻》《韻會》徒蓋切，音汏。
《說文》天大，地大，人亦大，故大象人形。'));
INSERT INTO kangxi VALUES (23567, '小', 3, blob('【寅集下】【小部】
《唐韻》《集韻》私兆切，音篠。
《說文》物之微也。'));
INSERT INTO kangxi VALUES (27700, '水', 4, blob('【巳集上】【水部】
《唐韻》式軌切《集韻》《韻會》《正韻》數軌切，𠀤音始。
《說文》準也。北方之行。象衆水並流，中有微陽之气也。'));
INSERT INTO kangxi VALUES (26408, '木', 4, blob('【辰集中】【木部】
《唐韻》莫卜切《集韻》《韻會》《正韻》莫卜切，𠀤音沐。
《說文》冒也。冒地而生。東方之行。'));
INSERT INTO kangxi VALUES (26519, '林', 8, blob('【辰集中】【木部】
《唐韻》力尋切《集韻》《韻會》《正韻》犂沈切，𠀤音臨。
《說文》平土有叢木曰林。'));
INSERT INTO kangxi VALUES (26085, '日', 4, blob('【辰集上】【日部】
《唐韻》《正韻》人質切《集韻》《韻會》入質切，𠀤音馹。
《說文》實也。太陽之精不虧。'));
INSERT INTO kangxi VALUES (26376, '月', 4, blob('【辰集中】【月部】
《唐韻》魚厥切《集韻》《韻會》《正韻》魚厥切，𠀤音軏。
《說文》闕也。太陰之精。'));
INSERT INTO kangxi VALUES (26126, '明', 8, blob('【辰集上】【日部】
《唐韻》武兵切《集韻》《韻會》眉兵切，𠀤音鳴。
《說文》照也。'));
