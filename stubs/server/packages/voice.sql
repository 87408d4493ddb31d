-- voice.db: syllable sounds, package "voice" (voice/VoiceDatabase, version 2).
-- pinyin: voice key (toneless syllable, ü as v, tone digit 1..4, 5 neutral; utils/PinyinUtils2).
-- data: WAV made by tone_wav() in build_db.py, a short tone that stands in for the recording.
-- Rebuild (from the project root):
--   python3 src/main/assets-src/build_db.py stubs/server/packages/voice.sql stubs/server/packages/voice.db

PRAGMA user_version = 2;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE voice (_id INTEGER PRIMARY KEY, pinyin TEXT, data BLOB);
CREATE INDEX voice_pinyin ON voice (pinyin);
INSERT INTO voice (pinyin, data) SELECT key, tone_wav(key) FROM (
    SELECT 'zi4' AS key UNION ALL SELECT 'dian3' UNION ALL SELECT 'han4' UNION ALL SELECT 'yu3'
    UNION ALL SELECT 'xue2' UNION ALL SELECT 'xi2' UNION ALL SELECT 'zhong1' UNION ALL SELECT 'zhong4'
    UNION ALL SELECT 'guo2' UNION ALL SELECT 'ren2' UNION ALL SELECT 'da4' UNION ALL SELECT 'dai4'
    UNION ALL SELECT 'xiao3' UNION ALL SELECT 'shui3' UNION ALL SELECT 'mu4' UNION ALL SELECT 'lin2'
    UNION ALL SELECT 'sen1' UNION ALL SELECT 'miao3' UNION ALL SELECT 'ri4' UNION ALL SELECT 'yue4'
    UNION ALL SELECT 'ming2');
