/*
 * Locates the installed font package: the font directory under the storage root, the names of its
 * four font files, and the version recorded beside them. isAvailable requires all four files,
 * getVersion parses version.txt, and needsUpdate combines the two by comparing against
 * REQUIRED_VERSION. Each getter returns a bare file name without the directory. Several pairs of
 * getters return the same name.
 */
package com.kk.dict.font;

import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FontPathManager {

    /* 低于此版本的字体包需要升级 */
    public static final int REQUIRED_VERSION = 1;

    private static final String FONT_FILE = "kkdict.ttf";
    private static final String EXT_A_FONT_FILE = "kkdict_exta.ttf";
    private static final String EXT_B1_FONT_FILE = "kkdict_extb1.ttf";
    private static final String EXT_B2_FONT_FILE = "kkdict_extb2.ttf";
    private static final String VERSION_FILE = "version.txt";

    private static FontPathManager instance;

    public static synchronized FontPathManager getInstance() {
        if (instance == null) {
            instance = new FontPathManager();
        }
        return instance;
    }

    /**
     * 字体目录，以 "/" 结尾
     */
    public String getBaseDir() {
        return StorageUtils.getRootPath() + "font/";
    }

    /**
     * 基本区字体（网页中的 kkdict 字体）
     */
    public String getFontFile() {
        return FONT_FILE;
    }

    /**
     * 同 getFontFile：界面默认字体
     */
    public String getDefaultFontFile() {
        return FONT_FILE;
    }

    public String getExtAFontFile() {
        return EXT_A_FONT_FILE;
    }

    /**
     * 同 getExtAFontFile：界面上扩展 A 区的字
     */
    public String getMediumFontFile() {
        return EXT_A_FONT_FILE;
    }

    public String getExtB1FontFile() {
        return EXT_B1_FONT_FILE;
    }

    /**
     * 同 getExtB1FontFile：界面上扩展 B 区前半的字
     */
    public String getSerifFontFile() {
        return EXT_B1_FONT_FILE;
    }

    public String getExtB2FontFile() {
        return EXT_B2_FONT_FILE;
    }

    /**
     * 同 getExtB2FontFile：界面上扩展 B 区后半及 D、E、F 区的字
     */
    public String getSymbolFontFile() {
        return EXT_B2_FONT_FILE;
    }

    /**
     * 四个字体文件都在
     */
    public boolean isAvailable() {
        String dir = getBaseDir();
        // isFile() also rejects a directory with a font's name; a single missing file makes the
        // whole package unavailable.
        return new File(dir + FONT_FILE).isFile()
                && new File(dir + EXT_A_FONT_FILE).isFile()
                && new File(dir + EXT_B1_FONT_FILE).isFile()
                && new File(dir + EXT_B2_FONT_FILE).isFile();
    }

    /**
     * 已安装的字体包版本，没有或读不出时为 0
     */
    public int getVersion() {
        File file = new File(getBaseDir() + VERSION_FILE);
        if (!file.isFile()) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Only the first line is read and trimmed, so a 2 followed by spaces gives 2. An empty
            // first line or non-numeric text throws NumberFormatException and yields 0, as a
            // missing file does.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException e) {
            LogUtils.logError(e.toString());
            return 0;
        } catch (NumberFormatException e) {
            LogUtils.logError(e.toString());
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 已安装但版本过低
     */
    public boolean needsUpdate() {
        // A missing package returns false, so not installed and up to date look the same to
        // callers. With REQUIRED_VERSION 1, an installed package without version.txt reads as 0
        // and needs an update.
        if (!isAvailable()) {
            LogUtils.log("Font is not Exist");
            return false;
        }
        return getVersion() < REQUIRED_VERSION;
    }
}
