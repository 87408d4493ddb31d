-- zyzx.db: glyph pictures, package "zyzx" (db/zyzx/ZyzxDatabase, version 1). zi_id = code point.
-- type: the group title DetailActivity shows (字源演变 / 字形对比 / 异体字); mark: the label of the picture.
-- image: PNG made by picture_png(n) in build_db.py; it stands in for the glyph scan.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/zyzx.sql stubs/server/packages/zyzx.db

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE zyzx (_id INTEGER PRIMARY KEY, zi_id INTEGER, type TEXT, mark TEXT, image BLOB, sort INTEGER);
CREATE INDEX zyzx_zi_id ON zyzx (zi_id);
INSERT INTO zyzx (zi_id, type, mark, image, sort) VALUES
    (20154, '字源演变', '甲骨文', picture_png(1), 1),
    (20154, '字源演变', '金文', picture_png(2), 2),
    (20154, '字源演变', '小篆', picture_png(3), 3),
    (20154, '字源演变', '楷书', picture_png(4), 4),
    (26085, '字源演变', '甲骨文', picture_png(1), 1),
    (26085, '字源演变', '金文', picture_png(2), 2),
    (26085, '字源演变', '小篆', picture_png(3), 3),
    (26085, '字源演变', '楷书', picture_png(4), 4),
    (26376, '字源演变', '甲骨文', picture_png(1), 1),
    (26376, '字源演变', '小篆', picture_png(3), 2),
    (26376, '字源演变', '楷书', picture_png(4), 3),
    (26408, '字源演变', '甲骨文', picture_png(1), 1),
    (26408, '字源演变', '小篆', picture_png(3), 2),
    (26408, '字源演变', '楷书', picture_png(4), 3),
    (27721, '字形对比', '汉', picture_png(2), 1),
    (27721, '字形对比', '漢', picture_png(5), 2),
    (23383, '异体字', '字', picture_png(2), 1);
