/*
 * Holds a table of toneless Mandarin syllables grouped by initial letter and answers lookups on
 * it: whole-syllable and prefix checks, prefix completions, similar-sounding alternatives,
 * tone-marked spellings, and stripping tone marks back to a key. The static initializer splits
 * SYLLABLE_TABLE into the initials list, the letter-to-position map and the allSyllables set. It
 * then precomputes similarPinyins from that set, so the lookup methods only read prepared tables.
 * Input is normalized to lower case with ü written as v, the spelling the table uses. stripTone
 * and toneOf are package-visible for the other pinyin helpers.
 */
package com.kk.dict.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinyinUtils {

    /**
     * One row of the index page: its letter and every syllable beginning with it, in table order.
     */
    public static class Initial {
        public final String key;
        public final String[] syllables;

        Initial(String key, String[] syllables) {
            this.key = key;
            this.syllables = syllables;
        }
    }

    /**
     * Each row is {initial letter, space-separated syllables}, and the initials list keeps row
     * order. Syllables write ü as v, e.g. "lv" and "nve".
     */
    private static final String[][] SYLLABLE_TABLE = {
            {"a", "a ai an ang ao"},
            {"b", "ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu"},
            {"c", "ca cai can cang cao ce cen ceng cha chai chan chang chao che chen cheng chi chong chou chu chua"
                    + " chuai chuan chuang chui chun chuo ci cong cou cu cuan cui cun cuo"},
            {"d", "da dai dan dang dao de dei den deng di dia dian diao die ding diu dong dou du duan dui dun duo"},
            {"e", "e ei en eng er"},
            {"f", "fa fan fang fei fen feng fo fou fu"},
            {"g", "ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang gui gun guo"},
            {"h", "ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui hun huo"},
            {"j", "ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun"},
            {"k", "ka kai kan kang kao ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo"},
            {"l", "la lai lan lang lao le lei leng li lia lian liang liao lie lin ling liu lo long lou lu luan lun"
                    + " luo lv lve"},
            {"m", "ma mai man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu"},
            {"n", "na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou nu nuan nuo"
                    + " nv nve"},
            {"o", "o ou"},
            {"p", "pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu"},
            {"q", "qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun"},
            {"r", "ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo"},
            {"s", "sa sai san sang sao se sen seng sha shai shan shang shao she shei shen sheng shi shou shu shua"
                    + " shuai shuan shuang shui shun shuo si song sou su suan sui sun suo"},
            {"t", "ta tai tan tang tao te tei teng ti tian tiao tie ting tong tou tu tuan tui tun tuo"},
            {"w", "wa wai wan wang wei wen weng wo wu"},
            {"x", "xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun"},
            {"y", "ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun"},
            {"z", "za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong zhou"
                    + " zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo"},
    };

    /* 模糊音：声母、韵母的易混对 */
    private static final String[][] SIMILAR_INITIALS = {
            {"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"n", "l"}, {"h", "f"}, {"r", "l"}
    };
    /**
     * findSimilar applies each pair here and in SIMILAR_INITIALS in both directions, e.g.
     * {"n","l"} turns n into l and l into n.
     */
    private static final String[][] SIMILAR_FINALS = {
            {"ang", "an"}, {"eng", "en"}, {"ing", "in"}
    };

    /* 带调元音：每行依次为 一声..四声 */
    private static final String VOWELS = "aeiouv";
    /**
     * TONED_VOWELS[i] holds the four marked forms of VOWELS.charAt(i). A vowel's row and the
     * column tone minus 1 locate a marked letter, and v uses the ü row.
     */
    private static final String[] TONED_VOWELS = {
            "āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ"
    };

    /**
     * 拼音检字页的 23 个首字母，按字母顺序
     */
    public static final List<Initial> initials;

    /**
     * 首字母 -> 在 initials 中的位置
     */
    public static final Map<String, Integer> syllableIndexes;

    /**
     * 音节 -> 与之模糊相近的音节（如 "zhong" -> {"zong"}），没有相近音节的不在表中
     */
    public static final Map<String, String[]> similarPinyins;

    /**
     * Declared before the static block so it exists when the block fills it. It keeps table
     * insertion order and is filled only during class initialization.
     */
    private static final Set<String> allSyllables = new LinkedHashSet<String>();

    static {
        List<Initial> list = new ArrayList<Initial>();
        Map<String, Integer> indexes = new HashMap<String, Integer>();
        // Each letter is mapped to the list size before its row is added, so syllableIndexes gives
        // that row's position, e.g. "a" is 0 and "b" is 1.
        for (String[] row : SYLLABLE_TABLE) {
            String[] syllables = row[1].split(" ");
            indexes.put(row[0], list.size());
            list.add(new Initial(row[0], syllables));
            allSyllables.addAll(Arrays.asList(syllables));
        }
        initials = Collections.unmodifiableList(list);
        syllableIndexes = Collections.unmodifiableMap(indexes);

        // This runs only after allSyllables is complete, because findSimilar keeps only candidates
        // that are real syllables. Syllables with no alternative are left out of the map.
        Map<String, String[]> similar = new HashMap<String, String[]>();
        for (String syllable : allSyllables) {
            List<String> found = findSimilar(syllable);
            if (!found.isEmpty()) {
                similar.put(syllable, found.toArray(new String[found.size()]));
            }
        }
        similarPinyins = Collections.unmodifiableMap(similar);
    }

    /**
     * 以首字母 initial 开头的全部音节；不认识的首字母返回空数组
     */
    public static String[] getSyllables(String initial) {
        Integer index = syllableIndexes.get(initial);
        if (index == null) {
            return new String[0];
        }
        // A copy is returned so callers cannot change the array stored in initials.
        return initials.get(index).syllables.clone();
    }

    /**
     * 是一个完整的音节（不带声调，ü 可写作 v）
     */
    public static boolean isFullPinyin(String input) {
        // normalize trims, lowercases and turns ü into v, so "Lü" matches "lv". Tone marks are not
        // removed, so "mā" is not a full syllable.
        return !TextUtils.isEmpty(input) && allSyllables.contains(normalize(input));
    }

    /**
     * 是某个音节本身或其开头部分
     */
    public static boolean isValidPinyin(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        String key = normalize(input);
        // Linear scan that returns true as soon as one syllable starts with the key, e.g. "zho"
        // matches "zhong".
        for (String syllable : allSyllables) {
            if (syllable.startsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 以 input 开头的其他音节，按字母顺序
     */
    public static List<String> getMatchedPinyins(String input) {
        List<String> matched = new ArrayList<String>();
        if (TextUtils.isEmpty(input)) {
            return matched;
        }
        String key = normalize(input);
        for (String syllable : allSyllables) {
            // The exact syllable is excluded, so "zhong" yields nothing while "zh" yields "zha",
            // "zhai" and the rest.
            if (syllable.startsWith(key) && !syllable.equals(key)) {
                matched.add(syllable);
            }
        }
        // Sorting makes the result alphabetical whatever the table order is.
        Collections.sort(matched);
        return matched;
    }

    /**
     * input 为完整音节时，与它模糊相近的音节（平翘舌、前后鼻音、n/l、f/h、r/l）
     */
    public static List<String> getExpandedPinyins(String input) {
        List<String> expanded = new ArrayList<String>();
        if (TextUtils.isEmpty(input)) {
            return expanded;
        }
        // Only whole syllables are keys of similarPinyins, so a prefix or an unknown input gives
        // an empty list. For example, "lan" gives nan, ran and lang.
        String[] similar = similarPinyins.get(normalize(input));
        if (similar != null) {
            expanded.addAll(Arrays.asList(similar));
        }
        return expanded;
    }

    /**
     * 一个音节的四个声调和轻声形式，如 "ma" -> {"mā", "má", "mǎ", "mà", "ma"}
     */
    public static String[] getTonedPinyins(String key) {
        // Slots 0 to 3 hold tones one to four and slot 4 holds the neutral form. Empty input
        // yields five empty strings.
        String[] toned = new String[5];
        if (TextUtils.isEmpty(key)) {
            Arrays.fill(toned, "");
            return toned;
        }
        String base = normalize(key);
        int position = findToneVowel(base);
        for (int tone = 1; tone <= 4; tone++) {
            // With no vowel to mark, the unmarked spelling fills all four tones.
            if (position < 0) {
                toned[tone - 1] = base.replace('v', 'ü');
            } else {
                char vowel = base.charAt(position);
                // findToneVowel returns only the position of a character in VOWELS, so this
                // indexOf is never -1. For "ma": position 1, vowel 'a', row "āáǎà", giving mā, má,
                // mǎ, mà.
                char marked = TONED_VOWELS[VOWELS.indexOf(vowel)].charAt(tone - 1);
                // v is turned back into ü only after marking, so "lv" marks its v with the ü row
                // and gives lǖ, lǘ, lǚ, lǜ.
                toned[tone - 1] = (base.substring(0, position) + marked + base.substring(position + 1))
                        .replace('v', 'ü');
            }
        }
        // The neutral form is the base with ü restored, e.g. "lv" gives "lü".
        toned[4] = base.replace('v', 'ü');
        return toned;
    }

    /**
     * 带调拼音的音节键，如 "zhòng" -> "zhong"、"lǜ" -> "lv"；不是普通话音节时返回 ""
     */
    public static String getPinyinKey(String tonedPinyin) {
        if (TextUtils.isEmpty(tonedPinyin)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each character is stripped on its own, e.g. "zhòng" becomes "zhong" and "lǜ" becomes
        // "lv". Digits and other characters are kept, so "ma1" is not found and gives "".
        String text = tonedPinyin.trim().toLowerCase();
        for (int i = 0; i < text.length(); i++) {
            sb.append(stripTone(text.charAt(i)));
        }
        String key = sb.toString();
        return allSyllables.contains(key) ? key : "";
    }

    /**
     * 去掉字母 c 上的调号（ü 记作 v）
     */
    static char stripTone(char c) {
        // Plain ü is checked first because TONED_VOWELS holds only marked forms.
        if (c == 'ü') {
            return 'v';
        }
        for (int i = 0; i < TONED_VOWELS.length; i++) {
            if (TONED_VOWELS[i].indexOf(c) >= 0) {
                return VOWELS.charAt(i);
            }
        }
        return c;
    }

    /**
     * 字母 c 所带的声调（1..4），不带调号为 0
     */
    static int toneOf(char c) {
        // The column of c in its row is the tone minus one, e.g. 'ǎ' is at column 2 of "āáǎà" and
        // gives 3.
        for (String row : TONED_VOWELS) {
            int index = row.indexOf(c);
            if (index >= 0) {
                return index + 1;
            }
        }
        return 0;
    }

    /* 标调位置：有 a 标 a，有 e 标 e，ou 标 o，否则标最后一个元音 */
    private static int findToneVowel(String base) {
        int index = base.indexOf('a');
        if (index >= 0) {
            return index;
        }
        index = base.indexOf('e');
        if (index >= 0) {
            return index;
        }
        // Reached only when there is no a or e. "ou" puts the mark on the o, e.g. "lou" gives lōu,
        // while "liu" falls through to the last vowel and gives liū.
        index = base.indexOf("ou");
        if (index >= 0) {
            return index;
        }
        for (int i = base.length() - 1; i >= 0; i--) {
            if (VOWELS.indexOf(base.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Leaves tone marks in place; callers that need plain letters use stripTone.
     */
    private static String normalize(String input) {
        return input.trim().toLowerCase().replace('ü', 'v');
    }

    /**
     * Trace for "zhong": zh to z gives "zong", and z to zh is skipped because the z is followed by
     * h. No final pair matches, so the result is ["zong"].
     */
    private static List<String> findSimilar(String syllable) {
        Set<String> candidates = new LinkedHashSet<String>();
        for (String[] pair : SIMILAR_INITIALS) {
            for (int i = 0; i < 2; i++) {
                String from = pair[i];
                String to = pair[1 - i];
                // The second test stops a one-letter initial from matching the start of zh, ch or
                // sh, e.g. s is not swapped inside "shan".
                if (syllable.startsWith(from) && !(from.length() == 1 && syllable.startsWith(from + "h"))) {
                    candidates.add(to + syllable.substring(from.length()));
                }
            }
        }
        for (String[] pair : SIMILAR_FINALS) {
            for (int i = 0; i < 2; i++) {
                String from = pair[i];
                String to = pair[1 - i];
                if (syllable.endsWith(from) && !(from.length() == 2 && syllable.endsWith(from.charAt(0) + "ng"))) {
                    // Finals are swapped at the end of the syllable, e.g. "lang" gives "lan" and
                    // "lan" gives "lang".
                    candidates.add(syllable.substring(0, syllable.length() - from.length()) + to);
                }
            }
        }
        List<String> found = new ArrayList<String>();
        for (String candidate : candidates) {
            // Candidates equal to the syllable or absent from the table are dropped, e.g. "hong"
            // produces "fong", which is not a syllable.
            if (!candidate.equals(syllable) && allSyllables.contains(candidate)) {
                found.add(candidate);
            }
        }
        return found;
    }
}
