/*
 * Defines a flat table of string constants, each set to its own field name in lower case. The
 * class has no methods and no instance state. Fields are grouped by a shared leading word, and
 * many groups pair a base string with variants that add a suffix such as _key, _click, _resume or
 * an outcome word. Every field is a static final String set from a literal, so each is a
 * compile-time constant. The compiler copies such a value into any class that reads it, so a
 * changed value reaches a caller only once that caller is recompiled, and the fields can also
 * serve as case labels in a switch on a String. Field names are unique and each value is its
 * lowercased name, so no two fields hold the same value.
 */
package com.kk.dict.stats;

/**
 * Holds only public static final String fields and runs no code of its own. Reading one of these
 * compile-time constants from another class does not even cause this class to be initialized,
 * because the value was already copied into the reader when it was compiled.
 */
public class StatKeys {

	/**
	 * Of the six groups here, four pair a base string with the same text plus _key; for example,
	 * "network_type" goes with "network_type_key". PACKAGE_SIGNATURE4 and PACKAGE_INFO have no
	 * _key partner. The trailing 4 is part of the value, so any stored or compared copy must
	 * include it. "network_type" is a prefix of "network_type_key" but not of
	 * "network_mobile_type".
	 */
	public static final String PACKAGE_SIGNATURE4 = "package_signature4";
	public static final String PACKAGE_INFO = "package_info";
	public static final String PACKAGE_CHANNEL = "package_channel";
	public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";
	public static final String NETWORK_TYPE = "network_type";
	public static final String NETWORK_TYPE_KEY = "network_type_key";
	public static final String NETWORK_MOBILE_TYPE = "network_mobile_type";
	public static final String NETWORK_MOBILE_TYPE_KEY = "network_mobile_type_key";
	public static final String MACHINE_CPU = "machine_cpu";
	public static final String MACHINE_CPU_KEY = "machine_cpu_key";

	/**
	 * A base string "error_report_db1" and a key "error_report_db1_key" are followed by seven
	 * strings that extend the key with one more word. "error_report_db1_key_ciku" is itself a
	 * prefix of "error_report_db1_key_ciku_full". A startsWith test on the shorter one therefore
	 * also accepts the longer; only equals keeps the two apart.
	 */
	public static final String ERROR_REPORT_DB1 = "error_report_db1";
	public static final String ERROR_REPORT_DB1_KEY = "error_report_db1_key";
	public static final String ERROR_REPORT_DB1_KEY_CIKU = "error_report_db1_key_ciku";
	public static final String ERROR_REPORT_DB1_KEY_CIKU_FULL = "error_report_db1_key_ciku_full";
	public static final String ERROR_REPORT_DB1_KEY_DATUM = "error_report_db1_key_datum";
	public static final String ERROR_REPORT_DB1_KEY_DICT = "error_report_db1_key_dict";
	public static final String ERROR_REPORT_DB1_KEY_FANGYAN = "error_report_db1_key_fangyan";
	public static final String ERROR_REPORT_DB1_KEY_GUHANYU = "error_report_db1_key_guhanyu";
	public static final String ERROR_REPORT_DB1_KEY_KANGXI = "error_report_db1_key_kangxi";
	public static final String ERROR_REPORT_DB1_KEY_MOVIE = "error_report_db1_key_movie";
	public static final String ERROR_REPORT_DB1_KEY_SHUOWEN = "error_report_db1_key_shuowen";

	/**
	 * "error_report_db" is a prefix of every "error_report_db1..." string above as well as of the
	 * five below, so a prefix match on it cannot tell the two blocks apart. This block has no bare
	 * key string; each variant extends "error_report_db_key_" directly with a word.
	 */
	public static final String ERROR_REPORT_DB = "error_report_db";
	public static final String ERROR_REPORT_DB_KEY_MATERIAL = "error_report_db_key_material";
	public static final String ERROR_REPORT_DB_KEY_SONGBEN = "error_report_db_key_songben";
	public static final String ERROR_REPORT_DB_KEY_VOICE = "error_report_db_key_voice";
	public static final String ERROR_REPORT_DB_KEY_XIANGJIE = "error_report_db_key_xiangjie";
	public static final String ERROR_REPORT_DB_KEY_ZYZX = "error_report_db_key_zyzx";

	/**
	 * Each of the three groups pairs a base with base plus "_key". The provider group adds
	 * "error_report_provider_key_setting", which extends its key string, so the key is a prefix of
	 * that longer value.
	 */
	public static final String ERROR_REPORT_DOWNLOAD = "error_report_download";
	public static final String ERROR_REPORT_DOWNLOAD_KEY = "error_report_download_key";
	public static final String ERROR_REPORT_PROVIDER = "error_report_provider";
	public static final String ERROR_REPORT_PROVIDER_KEY = "error_report_provider_key";
	public static final String ERROR_REPORT_PROVIDER_KEY_SETTING = "error_report_provider_key_setting";
	public static final String ERROR_REPORT_SERVICE = "error_report_service";
	public static final String ERROR_REPORT_SERVICE_KEY = "error_report_service_key";

	/**
	 * The activity group has a key and a key_null variant that extends it. The other group has no
	 * key at all; its eight variants append one word straight after "error_report_other_".
	 * "error_report_other_service" and "error_report_service" are different strings, and neither
	 * is a prefix of the other.
	 */
	public static final String ERROR_REPORT_ACTIVITY = "error_report_activity";
	public static final String ERROR_REPORT_ACTIVITY_KEY = "error_report_activity_key";
	public static final String ERROR_REPORT_ACTIVITY_KEY_NULL = "error_report_activity_key_null";
	public static final String ERROR_REPORT_OTHER = "error_report_other";
	public static final String ERROR_REPORT_OTHER_TYPEFACE = "error_report_other_typeface";
	public static final String ERROR_REPORT_OTHER_USER = "error_report_other_user";
	public static final String ERROR_REPORT_OTHER_UTILS = "error_report_other_utils";
	public static final String ERROR_REPORT_OTHER_VIEW = "error_report_other_view";
	public static final String ERROR_REPORT_OTHER_HWR = "error_report_other_hwr";
	public static final String ERROR_REPORT_OTHER_SERVICE = "error_report_other_service";
	public static final String ERROR_REPORT_OTHER_LOGIN = "error_report_other_login";
	public static final String ERROR_REPORT_OTHER_PUSH = "error_report_other_push";

	/**
	 * The key's value is "error_view_key", which does not begin with "error_report_view". Unlike
	 * the pairs above, this key cannot be built by appending "_key" to its base.
	 */
	public static final String ERROR_REPORT_VIEW = "error_report_view";
	public static final String ERROR_VIEW_KEY = "error_view_key";

	public static final String ERROR_GSON_EXCEPTION = "error_gson_exception";

	/**
	 * The digit in "database_corruption3" is not in its key. Appending "_key" to the base would
	 * give "database_corruption3_key", which is not the value of DATABASE_CORRUPTION_KEY.
	 */
	public static final String CREATE_SHORTCUT = "create_shortcut";
	public static final String DATABASE_CORRUPTION3 = "database_corruption3";
	public static final String DATABASE_CORRUPTION_KEY = "database_corruption_key";

	/**
	 * Each key here has the form "network_request_" plus a word plus "_key". The synchronization
	 * and synchronization1 keys differ only by the digit, and neither is a prefix of the other, so
	 * they compare as fully separate strings.
	 */
	public static final String NETWORK_REQUEST = "network_request";
	public static final String NETWORK_REQUEST_ONLINE_CIYU_KEY = "network_request_online_ciyu_key";
	public static final String NETWORK_REQUEST_TRADE_KEY = "network_request_trade_key";
	public static final String NETWORK_REQUEST_SYNCHRONIZATION_KEY = "network_request_synchronization_key";
	public static final String NETWORK_REQUEST_SYNCHRONIZATION1_KEY = "network_request_synchronization1_key";
	public static final String NETWORK_REQUEST_LOGIN_QQ_KEY = "network_request_login_qq_key";
	public static final String NETWORK_REQUEST_LOGIN_WEIXIN_KEY = "network_request_login_weixin_key";

	/**
	 * "news_network_request" contains "network_request" but does not start with it. A
	 * startsWith("network_request") test therefore leaves this block out, while a contains test
	 * would pull it in alongside the block above. Each key here has the form base plus "_" plus a
	 * word plus "_key".
	 */
	public static final String NEWS_NETWORK_REQUEST = "news_network_request";
	public static final String NEWS_NETWORK_REQUEST_MIAN_ALL_KEY = "news_network_request_mian_all_key";
	public static final String NEWS_NETWORK_REQUEST_BANNER_LIST_KEY = "news_network_request_banner_list_key";
	public static final String NEWS_NETWORK_REQUEST_ARTICLE_LIST_KEY = "news_network_request_article_list_key";
	public static final String NEWS_NETWORK_REQUEST_SUBJECT_LIST_KEY = "news_network_request_subject_list_key";



	/**
	 * The 2 belongs to the base value only. The key and message strings are "request_package_key"
	 * and "request_package_message", with no digit.
	 */
	public static final String REQUEST_PACKAGE2 = "request_package2";
	public static final String REQUEST_PACKAGE_KEY = "request_package_key";
	public static final String REQUEST_PACKAGE_MESSAGE = "request_package_message";


	/**
	 * The key is "download_package_key", not the base plus "_key". The shared start
	 * "download_package_" also begins the request, message, 404, url, ip and 30x strings below, so
	 * a prefix match on it is broad.
	 */
	public static final String DOWNLOAD_PACKAGE_RESULT = "download_package_result";
	public static final String DOWNLOAD_PACKAGE_KEY = "download_package_key";

	/**
	 * As with the request strings above, the digit sits only in the base. The key and md5 key read
	 * "download_package_request_key" and "download_package_md5_key".
	 */
	public static final String DOWNLOAD_PACKAGE_REQUEST2 = "download_package_request2";
	public static final String DOWNLOAD_PACKAGE_REQUEST_KEY = "download_package_request_key";
	public static final String DOWNLOAD_PACKAGE_MD5_KEY = "download_package_md5_key";

	/**
	 * "download_package_message" and "request_package_message" share only the tail
	 * "_package_message". Neither is a prefix of the other.
	 */
	public static final String DOWNLOAD_BEFORE = "download_before";
	public static final String DOWNLOAD_PACKAGE_MESSAGE = "download_package_message";


	/**
	 * The url and ip strings sit beside the 404 string with no shared suffix tying them to it.
	 * They are tied only by the "download_package_" start they share with many other values.
	 */
	public static final String DOWNLOAD_PACKAGE_404 = "download_package_404";
	public static final String DOWNLOAD_PACKAGE_URL = "download_package_url";
	public static final String DOWNLOAD_PACKAGE_IP = "download_package_ip";

	/**
	 * "download_package_30x" is a prefix of "download_package_30x_too_many". The location url and
	 * ip strings start with "download_location_" and are distinct from the DOWNLOAD_PACKAGE_URL
	 * and DOWNLOAD_PACKAGE_IP values above.
	 */
	public static final String DOWNLOAD_PACKAGE_30X = "download_package_30x";
	public static final String DOWNLOAD_PACKAGE_30X_TOO_MANY = "download_package_30x_too_many";
	public static final String DOWNLOAD_LOCATION_URL = "download_location_url";
	public static final String DOWNLOAD_LOCATION_IP = "download_location_ip";

	/**
	 * The patch request pairs with a key formed as base plus "_key". "download_patch_md5" has no
	 * _key suffix, unlike "download_package_md5_key" in the package group.
	 */
	public static final String DOWNLOAD_PATCH_REQUEST = "download_patch_request";
	public static final String DOWNLOAD_PATCH_REQUEST_KEY = "download_patch_request_key";
	public static final String DOWNLOAD_PATCH_MESSAGE = "download_patch_message";
	public static final String DOWNLOAD_PATCH_MD5 = "download_patch_md5";

	/**
	 * "patch_result" is a prefix of "patch_result_key". The source and target md5 strings share
	 * the separate start "patch_".
	 */
	public static final String PATCH_RESULT = "patch_result";
	public static final String PATCH_RESULT_KEY = "patch_result_key";
	public static final String PATCH_SOURCE_MD5 = "patch_source_md5";
	public static final String PATCH_TARGET_MD5 = "patch_target_md5";

	/**
	 * "activity_resume" is also the tail of "true_activity_resume" below. An
	 * endsWith("activity_resume") test matches both, so only equals separates them.
	 */
	public static final String ACTIVITY_RESUME = "activity_resume";
	public static final String ACTIVITY_PAUSE = "activity_pause";

	/**
	 * "search_hwr_recog_time" is a prefix of "search_hwr_recog_time_length". It also starts with
	 * "search_", like the search block further down.
	 */
	public static final String SEARCH_HWR_RECOG_TIME = "search_hwr_recog_time";
	public static final String SEARCH_HWR_RECOG_TIME_LENGTH = "search_hwr_recog_time_length";

	/**
	 * Four push groups follow. The two notification groups each hold a time and an open string.
	 * The custom and pass-through groups each hold arrive, time and open strings plus one closing
	 * word, and those closing words differ: "cancel" in the custom group, "cannel" in the
	 * pass-through group.
	 */
	public static final String UMENG_PUSH_NOTIFICATION_TIME = "umeng_push_notification_time";
	public static final String UMENG_PUSH_NOTIFICATION_OPEN = "umeng_push_notification_open";

	public static final String XIAOMI_PUSH_NOTIFICATION_TIME = "xiaomi_push_notification_time";
	public static final String XIAOMI_PUSH_NOTIFICATION_OPEN = "xiaomi_push_notification_open";

	public static final String UMENG_PUSH_CUSTOM_ARRIVE = "umeng_push_custom_arrive";
	public static final String UMENG_PUSH_CUSTOM_TIME = "umeng_push_custom_time";
	public static final String UMENG_PUSH_CUSTOM_OPEN = "umeng_push_custom_open";
	public static final String UMENG_PUSH_CUSTOM_CANCEL = "umeng_push_custom_cancel";

	public static final String XIAOMI_PUSH_PASS_THROUGH_ARRIVE = "xiaomi_push_pass_through_arrive";
	public static final String XIAOMI_PUSH_PASS_THROUGH_TIME = "xiaomi_push_pass_through_time";
	public static final String XIAOMI_PUSH_PASS_THROUGH_OPEN = "xiaomi_push_pass_through_open";
	public static final String XIAOMI_PUSH_PASS_THROUGH_CANNEL = "xiaomi_push_pass_through_cannel";

	/**
	 * This is the only _key string among the push values, and it carries none of their group
	 * prefixes.
	 */
	public static final String PUSH_TIME_KEY = "push_time_key";

	/**
	 * Two lone resume strings. "true_activity_resume" ends with the ACTIVITY_RESUME value, as
	 * noted above.
	 */
	public static final String SYSTEM_SETTING_RESUME = "system_setting_resume";
	public static final String TRUE_ACTIVITY_RESUME = "true_activity_resume";

	/**
	 * Here the word key sits in the middle ("splash_key_result") rather than at the end. The seven
	 * outcomes that follow all start with "splash_value_". Three of them start with
	 * "splash_value_update_", and two with "splash_value_without_sdcard_".
	 */
	public static final String SPLASH_RESUME = "splash_resume";
	public static final String SPLASH_UPDATE_DATABASE2 = "splash_update_database2";
	public static final String SPLASH_KEY_RESULT = "splash_key_result";
	public static final String SPLASH_VALUE_SUCC = "splash_value_succ";
	public static final String SPLASH_VALUE_WITHOUT_SDCARD_NEW = "splash_value_without_sdcard_new";
	public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";
	public static final String SPLASH_VALUE_UPDATE_DELETE_ERROR = "splash_value_update_delete_error";
	public static final String SPLASH_VALUE_UPDATE_EXCEPTION = "splash_value_update_exception";
	public static final String SPLASH_VALUE_UPDATE_CRC_ERROR = "splash_value_update_crc_error";
	public static final String SPLASH_VALUE_WITHOUT_SDCARD_REMOUNT = "splash_value_without_sdcard_remount";

	/**
	 * Most main-screen strings end in "_click". MAIN_ADD_PLAN, MAIN_START_STUDY and
	 * MAIN_MINE_RECOMMEND do not, and three more "main_..._click" strings appear much further
	 * down. "main_search_click" and "main_search_hwr_click" share the start "main_search_".
	 */
	public static final String MAIN_RESUME = "main_resume";
	public static final String MAIN_SEARCH_CLICK = "main_search_click";
	public static final String MAIN_SKIN_CLICK = "main_skin_click";
	public static final String MAIN_FAVORITE_CLICK = "main_favorite_click";
	public static final String MAIN_PINYIN_CLICK = "main_pinyin_click";
	public static final String MAIN_BUSHOU_CLICK = "main_bushou_click";
	public static final String MAIN_LEYUAN_CLICK = "main_leyuan_click";
	public static final String MAIN_SETTING_CLICK = "main_setting_click";
	public static final String MAIN_SHARE_CLICK = "main_share_click";
	public static final String MAIN_VOCABULARY_CLICK = "main_vocabulary_click";
	public static final String MAIN_SEARCH_HWR_CLICK = "main_search_hwr_click";
	public static final String MAIN_OCR_CLICK = "main_ocr_click";
	public static final String MAIN_ADD_PLAN = "main_add_plan";
	public static final String MAIN_START_STUDY = "main_start_study";
	public static final String MAIN_MINE_RECOMMEND = "main_mine_recommend";

	public static final String SKIN_RESUME = "skin_resume";
	public static final String SKIN_MAKE_CLICK = "skin_make_click";


	/**
	 * "pinyin_result_similar_click" and "pinyin_result_similar_key" share the start
	 * "pinyin_result_similar_". The key is not the click string plus "_key".
	 */
	public static final String PINYIN_SYLLABLE_RESUME = "pinyin_syllable_resume";
	public static final String PINYIN_RESULT_RESUME = "pinyin_result_resume";
	public static final String PINYIN_RESULT_SHENGDIAO_CLICK = "pinyin_result_shengdiao_click";
	public static final String PINYIN_RESULT_LOOKUP_MORE = "pinyin_result_lookup_more";
	public static final String PINYIN_RESULT_WORD_CLICK = "pinyin_result_word_click";
	public static final String PINYIN_RESULT_SIMILAR_CLICK = "pinyin_result_similar_click";
	public static final String PINYIN_RESULT_SIMILAR_KEY = "pinyin_result_similar_key";

	/**
	 * The word bushou appears twice at the start of the first value, "bushou_bushou_resume". The
	 * result strings share their tail words with the hanzi result group below.
	 */
	public static final String BUSHOU_BUSHOU_RESUME = "bushou_bushou_resume";
	public static final String BUSHOU_RESULT_RESUME = "bushou_result_resume";
	public static final String BUSHOU_RESULT_WORD_CLICK = "bushou_result_word_click";
	public static final String BUSHOU_RESULT_COUNT_CLICK = "bushou_result_count_click";
	public static final String BUSHOU_RESULT_LOOKUP_MORE = "bushou_result_lookup_more";

	/**
	 * "search_content_click" is a prefix of "search_content_click_cizu" and
	 * "search_content_click_hanzi". The searchresult values below begin with "search" but not with
	 * "search_", so a startsWith("search_") test excludes them.
	 */
	public static final String SEARCH_RESUME = "search_resume";
	public static final String SEARCH_PINYIN_LOOKUP = "search_pinyin_lookup";
	public static final String SEARCH_HANZI_LOOKUP = "search_hanzi_lookup";
	public static final String SEARCH_ERROR_PINYIN_LOOKUP = "search_error_pinyin_lookup";
	public static final String SEARCH_ERROR_CHAR_LOOKUP = "search_error_char_lookup";
	public static final String SEARCH_CONTENT_CLICK = "search_content_click";
	public static final String SEARCH_HISTORY_CLICK = "search_history_click";
	public static final String SEARCH_CLEAR_HISTORY_CLICK = "search_clear_history_click";
	public static final String SEARCH_CONTENT_CLICK_CIZU = "search_content_click_cizu";
	public static final String SEARCH_CONTENT_CLICK_HANZI = "search_content_click_hanzi";

	/**
	 * This group matches the pinyin result group above with "searchresult_" in front. The
	 * tone-click value reads "shendiao" where the pinyin group reads "shengdiao", so the two
	 * cannot be mapped onto each other by adding or removing the prefix alone.
	 */
	public static final String SEARCHRESULT_PINYIN_SYLLABLE_RESUME = "searchresult_pinyin_syllable_resume";
	public static final String SEARCHRESULT_PINYIN_RESULT_RESUME = "searchresult_pinyin_result_resume";
	public static final String SEARCHRESULT_PINYIN_RESULT_SHENDIAO_CLICK = "searchresult_pinyin_result_shendiao_click";
	public static final String SEARCHRESULT_PINYIN_RESULT_LOOKUP_MORE = "searchresult_pinyin_result_lookup_more";
	public static final String SEARCHRESULT_PINYIN_RESULT_WORD_CLICK = "searchresult_pinyin_result_word_click";

	/**
	 * These use the same tail words as the bushou result group (count click, lookup more, word
	 * click) after the start "searchresult_hanzi_result_".
	 */
	public static final String SEARCHRESULT_HANZI_RESULT_RESUME = "searchresult_hanzi_result_resume";
	public static final String SEARCHRESULT_HANZI_RESULT_COUNT_CLICK = "searchresult_hanzi_result_count_click";
	public static final String SEARCHRESULT_HANZI_RESULT_LOOKUP_MORE = "searchresult_hanzi_result_lookup_more";
	public static final String SEARCHRESULT_HANZI_RESULT_WORD_CLICK = "searchresult_hanzi_result_word_click";

	public static final String SEARCHRESULT_HANZI_LIST_RESUME = "searchresult_hanzi_list_resume";

	/**
	 * Five lone resume strings, each with its own start word and a "_resume" ending.
	 */
	public static final String LEYUAN_RESUME = "leyuan_resume";

	public static final String EVENT_RESUME = "event_resume";

	public static final String QQ_GROUP_RESUME = "qq_group_resume";

	public static final String NETWORK_PROMPT_RESUME = "network_prompt_resume";

	/**
	 * This is the largest detail group. Most values end in "_click", but "detail_resume",
	 * "detail_movie_without_prompt", "detail_movie_play", "detail_zuci_has_zuci" and
	 * "detail_zuci_without_zuci" do not. "detail_favorites_click" and "detail_favorites_new_click"
	 * share only the start "detail_favorites_".
	 */
	public static final String DETAIL_RESUME = "detail_resume";
	public static final String DETAIL_VOICE_CLICK = "detail_voice_click";
	public static final String DETAIL_MOVIE_CLICK = "detail_movie_click";
	public static final String DETAIL_MOVIE_WITHOUT_PROMPT = "detail_movie_without_prompt";
	public static final String DETAIL_MOVIE_PLAY = "detail_movie_play";
	public static final String DETAIL_XIANGJIE_DOWNLOAD_CLICK = "detail_xiangjie_download_click";
	public static final String DETAIL_GUHANYU_DOWNLOAD_CLICK = "detail_guhanyu_download_click";
	public static final String DETAIL_XIANGJIE_UPGRADE_CLICK = "detail_xiangjie_upgrade_click";
	public static final String DETAIL_GUHANYU_UPGRADE_CLICK = "detail_guhanyu_upgrade_click";
	public static final String DETAIL_ZUCI_HAS_ZUCI = "detail_zuci_has_zuci";
	public static final String DETAIL_ZUCI_WITHOUT_ZUCI = "detail_zuci_without_zuci";
	public static final String DETAIL_ZUCI_DOWNLOAD_CLICK = "detail_zuci_download_click";
	public static final String DETAIL_ZUCI_UPGRADE_CLICK = "detail_zuci_upgrade_click";
	public static final String DETAIL_ZUCI_CLICK = "detail_zuci_click";
	public static final String DETAIL_CHENGYU_CLICK = "detail_chengyu_click";
	public static final String DETAIL_FAVORITES_CLICK = "detail_favorites_click";
	public static final String DETAIL_FAVORITES_NEW_CLICK = "detail_favorites_new_click";
	public static final String DETAIL_MENU_CLICK = "detail_menu_click";
	public static final String DETAIL_SEARCH_CLICK = "detail_search_click";
	public static final String DETAIL_HISTORY_CLICK = "detail_history_click";
	public static final String DETAIL_WORD_SIZE_CLICK = "detail_word_size_click";
	public static final String DETAIL_JIANFANTI_GOTO_DETAILE_CLICK = "detail_jianfanti_goto_detaile_click";
	public static final String DETAIL_LOOK_JIANFANTI_CLICK = "detail_look_jianfanti_click";
	public static final String DETAIL_SHARE_CLICK = "detail_share_click";

	public static final String VOCABULARY_RESUME = "vocabulary_resume";
	public static final String NEW_WORD_RESUME = "new_word_resume";

	/**
	 * "cizu_detail_share_click" differs from "cizu_online_detail_share_click" further down only by
	 * the inserted word online.
	 */
	public static final String CIZU_DETAIL_RESUME = "cizu_detail_resume";
	public static final String CIZU_MENU_CLICK = "cizu_menu_click";
	public static final String CIZU_SEARCH_CLICK = "cizu_search_click";
	public static final String CIZU_HISTORY_CLICK = "cizu_history_click";
	public static final String CIZU_WORDSIZE_CLICK = "cizu_wordsize_click";
	public static final String CIZU_DETAIL_SHARE_CLICK = "cizu_detail_share_click";

	/**
	 * The save strings and their keys do not line up by suffix. "setting_save_history" goes with
	 * "setting_history_key", not with "setting_save_history_key", and the typeface and hwrocr
	 * pairs follow the same shape. The word-range pair, by contrast, is base plus "_key".
	 */
	public static final String SETTING_RESUME = "setting_resume";
	public static final String SETTING_WORD_COMMON_ALL = "setting_word_common_all";
	public static final String SETTING_SAVE_HISTORY = "setting_save_history";
	public static final String SETTING_HISTORY_KEY = "setting_history_key";
	public static final String SETTING_SAVE_TYPEFACE = "setting_save_typeface";
	public static final String SETTING_TYPEFACE_KEY = "setting_typeface_key";

	/**
	 * The click and result strings share the start "setting_show_notification_". Neither is a
	 * prefix of the other.
	 */
	public static final String SETTING_SHOW_NOTIFICATION_CLICK = "setting_show_notification_click";
	public static final String SETTING_SHOW_NOTIFICATION_RESULT = "setting_show_notification_result";

	public static final String SETTING_WORD_RANGE = "setting_word_range";
	public static final String SETTING_WORD_RANGE_KEY = "setting_word_range_key";

	public static final String SETTING_SAVE_HWROCR = "setting_save_hwrocr";
	public static final String SETTING_HWROCR_KEY = "setting_hwrocr_key";

	public static final String SETTING_PUSH_RESUME = "setting_push_resume";

	/**
	 * "setting" is a prefix of every "setting_..." value in the class and of "setting1" and its
	 * variants. The "s_" strings that follow use a different start and share no prefix with it.
	 */
	public static final String SETTING = "setting";
	public static final String S_TEXT_SIZE = "s_text_size";
	public static final String S_COMMON_WORD = "s_common_word";
	public static final String S_AUTO_DOWNLOAD = "s_auto_download";
	public static final String S_RECORD_HISTORY = "s_record_history";
	public static final String S_OPEN_NOTIFICATION_BAR = "s_open_notification_bar";
	public static final String S_MAIN_SKIN = "s_main_skin";
	public static final String S_SHOW_HWR_OCR = "s_show_hwr_ocr";
	public static final String S_TYPEFACE = "s_typeface";

	/**
	 * These two "s_" strings share the start only with the other "s_" values. Each of them
	 * contains the word study.
	 */
	public static final String S_COUNT_STUDY_TOTAL = "s_count_study_total";
	public static final String S_IS_REMIND_STUDY = "s_is_remind_study";

	/**
	 * "setting1" is a prefix of "setting1_allow_push", which in turn is a prefix of the voice and
	 * vibrate variants. A startsWith("setting1_allow_push") test therefore matches all three.
	 */
	public static final String SETTING1 = "setting1";
	public static final String S_REMIND_TIME = "s_remind_time";

	public static final String SETTING1_ALLOW_PUSH = "setting1_allow_push";
	public static final String SETTING1_ALLOW_PUSH_VOICE = "setting1_allow_push_voice";
	public static final String SETTING1_ALLOW_PUSH_VIBRATE = "setting1_allow_push_vibrate";

	/**
	 * "download_page_resume" and "download_page_wifi_auto" share the start "download_page_" with
	 * the twelve item strings below and with DOWNLOAD_PAGE_TYPEFACE.
	 */
	public static final String ABOUT_RESUME = "about_resume";
	public static final String USER_PROTOCOL_RESUME = "user_protocol_resume";
	public static final String DOWNLOAD_PAGE_RESUME = "download_page_resume";
	public static final String DOWNLOAD_PAGE_WIFI_AUTO = "download_page_wifi_auto";

	/**
	 * Each item here is "download_page_" plus a word. Several of these words also end the database
	 * key strings near the top, for example "kangxi" and "shuowen", but this class defines no link
	 * between the two sets.
	 */
	public static final String DOWNLOAD_PAGE_VOICE = "download_page_voice";
	public static final String DOWNLOAD_PAGE_MOVIE = "download_page_movie";
	public static final String DOWNLOAD_PAGE_XIANGJIE = "download_page_xiangjie";
	public static final String DOWNLOAD_PAGE_GUHANYU = "download_page_guhanyu";
	public static final String DOWNLOAD_PAGE_CIYU = "download_page_ciyu";
	public static final String DOWNLOAD_PAGE_KANGXI = "download_page_kangxi";
	public static final String DOWNLOAD_PAGE_CIKU_FULL = "download_page_ciku_full";
	public static final String DOWNLOAD_PAGE_SHUOWEN = "download_page_shuowen";
	public static final String DOWNLOAD_PAGE_DATUM = "download_page_datum";
	public static final String DOWNLOAD_PAGE_SONGBEN = "download_page_songben";
	public static final String DOWNLOAD_PAGE_FANGYAN = "download_page_fangyan";
	public static final String DOWNLOAD_PAGE_ZIYUANZIXING = "download_page_ziyuanzixing";

	public static final String DOWNLOAD_PAGE_TYPEFACE = "download_page_typeface";

	/**
	 * SYSC_ERROR pairs with a key formed as base plus "_key". The bihua strings repeat the word
	 * bihua in the first value, in the same way as the bushou strings.
	 */
	public static final String TRADE_PAGE_RESUME = "trade_page_resume";
	public static final String FAVORITE_RESUME = "favorite_resume";
	public static final String SYSC_ERROR = "sysc_error";
	public static final String SYSC_ERROR_KEY = "sysc_error_key";
	public static final String BIHUA_BIHUA_RESUME = "bihua_bihua_resume";
	public static final String BIHUA_RESULT_RESUME = "bihua_result_resume";



	/**
	 * Two different lead words, "ciyu" and "cizu", both appear in this class. For example,
	 * "ciyu_online_detail_resume" sits next to "cizu_online_detail_share_click". A prefix search
	 * over one of them misses the other.
	 */
	public static final String GAME_RESUME = "game_resume";
	public static final String BAIDUBAIKE_RESUME = "baidubaike_resume";
	public static final String BISHUN_RESUME = "bishun_resume";
	public static final String CIYU_ONLINE_DETAIL_RESUME = "ciyu_online_detail_resume";
	public static final String CIZU_ONLINE_DETAIL_SHARE_CLICK = "cizu_online_detail_share_click";


	/**
	 * The two update dialog strings share the start "update_dialog_". "cizu_result_resume" is
	 * unrelated to them.
	 */
	public static final String CIZU_RESULT_RESUME = "cizu_result_resume";
	public static final String UPDATE_DIALOG_RESUME = "update_dialog_resume";
	public static final String UPDATE_DIALOG_CONFIRM = "update_dialog_confirm";

	public static final String OCR_RESUME = "ocr_resume";

	/**
	 * Each discover value here is "discover_" plus a word plus "_click". The news strings that
	 * follow share the same start but have other endings.
	 */
	public static final String DISCOVER_ADS_CLICK = "discover_ads_click";
	public static final String DISCOVER_MAGIC18_CLICK = "discover_magic18_click";
	public static final String DISCOVER_HITMOLE_CLICK = "discover_hitmole_click";
	public static final String DISCOVER_FLAPPY_WORD_CLICK = "discover_flappy_word_click";
	public static final String DISCOVER_LINKINGA_CLICK = "discover_linkinga_click";
	public static final String DISCOVER_LINKINGK_CLICK = "discover_linkingk_click";
	public static final String DISCOVER_MOREDICT_CLICK = "discover_moredict_click";

	/**
	 * "discover_news_details" is a prefix of "discover_news_details_resume". It is not a prefix of
	 * "news_detail_resume" further down, which also uses detail where this uses details.
	 */
	public static final String DISCOVER_NEWS_DETAILS = "discover_news_details";
	public static final String DISCOVER_NEWS_DETAILS_RESUME = "discover_news_details_resume";

	/**
	 * The start "discover_" ends after the yingyu string. The lines after it open new groups:
	 * three more "main_..._click" strings, four "mydict_..._click" strings and one widget string.
	 */
	public static final String DISCOVER_NEWS_MORE = "discover_news_more";
	public static final String DISCOVER_NEWS_SHARE = "discover_news_share";
	public static final String DISCOVER_POEM_CLICK = "discover_poem_click";
	public static final String DISCOVER_YINGYU_CLICK = "discover_yingyu_click";
	public static final String MAIN_BIHUA_CLICK = "main_bihua_click";
	public static final String MAIN_DISCOVER_CLICK = "main_discover_click";
	public static final String MAIN_MYDICT_CLICK = "main_mydict_click";
	public static final String MYDICT_FAVORITES_CLICK = "mydict_favorites_click";
	public static final String MYDICT_FAVORITESWORDS_CLICK = "mydict_favoriteswords_click";
	public static final String MYDICT_SHARE_CLICK = "mydict_share_click";
	public static final String MYDICT_SIGNIN_CLICK = "mydict_signin_click";
	public static final String WIDGET_SEARCH_CLICK = "widget_search_click";
	/**
	 * Four material resume strings. "material_list_resume" and "material_content_list_resume"
	 * share only the tail "_list_resume".
	 */
	public static final String MATERIAL_RESUME = "material_resume";
	public static final String MATERIAL_ALL_RESUME = "material_all_resume";
	public static final String MATERIAL_LIST_RESUME = "material_list_resume";
	public static final String MATERIAL_CONTENT_LIST_RESUME = "material_content_list_resume";

	/**
	 * "material_in_count" is a prefix of "material_in_count_type". The error string shares only
	 * "material_" with them.
	 */
	public static final String MATERIAL_CONTENT_LIST_ERROR = "material_content_list_error";
	public static final String MATERIAL_IN_COUNT = "material_in_count";
	public static final String MATERIAL_IN_COUNT_TYPE = "material_in_count_type";

	/**
	 * The download and open strings here do not share the "material_" start. The study strings
	 * that follow begin a group that continues below.
	 */
	public static final String MATERIAL_DOWNLOAD_CLICK = "material_download_click";
	public static final String DOWNLOAD_YUWEN_CLICK = "download_yuwen_click";
	public static final String OPEN_YUWEN_CLICK = "open_yuwen_click";
	public static final String STUDY_PLAN_RESUME = "study_plan_resume";
	public static final String STUDY_RESULT_RESUME = "study_result_resume";
	public static final String STUDY_RESULT_SHARE = "study_result_share";
	public static final String STUDY_RESUME = "study_resume";

	/**
	 * "study_setting_is_remind" is a prefix of its key "study_setting_is_remind_key".
	 * "study_setting_remind" lacks the "is_" word and is a separate string.
	 */
	public static final String STUDY_SETTING_RESUME = "study_setting_resume";
	public static final String STUDY_SETTING_IS_REMIND = "study_setting_is_remind";
	public static final String STUDY_SETTING_IS_REMIND_KEY = "study_setting_is_remind_key";
	public static final String STUDY_SETTING_REMIND = "study_setting_remind";

	/**
	 * The count key is "study_count_key", which drops the word setting found in
	 * "study_setting_count". It cannot be formed by appending "_key" to that value.
	 */
	public static final String STUDY_REMIND_SUCC = "study_remind_succ";
	public static final String STUDY_SETTING_COUNT = "study_setting_count";
	public static final String STUDY_COUNT_KEY = "study_count_key";

	/**
	 * "study_theme_resume" is not a prefix of "study_theme_list_resume", even though both start
	 * with "study_theme_".
	 */
	public static final String STUDY_THEME_RESUME = "study_theme_resume";
	public static final String STUDY_THEME_LIST_RESUME = "study_theme_list_resume";

	/**
	 * The camera strings end in "_resume" or "_click". The picture strings end in a plain action
	 * word with no "_click".
	 */
	public static final String CAMERA_RESUME = "camera_resume";
	public static final String CAMERA_FLASHLIGHT_CLICK = "camera_flashlight_click";
	public static final String CAMERA_GALLERY_CLICK = "camera_gallery_click";
	public static final String CAMERA_SHUTTER_CLICK = "camera_shutter_click";
	public static final String PICTURE_RESUME = "picture_resume";
	public static final String PICTURE_RECAPTURE = "picture_recapture";
	public static final String PICTURE_RECOGNIZE = "picture_recognize";
	public static final String PICTURE_REPAINT = "picture_repaint";

	/**
	 * The moments strings use three lead words: "moments_", "moment_" further down, and "momnet_"
	 * in MOMNET_EDIT_ORIGINAL. "moments_" begins with "moment" but not with "moment_", and
	 * "momnet_" matches neither, so a prefix search needs each form.
	 */
	public static final String RECOGNIZED_FAILURE_RESUME = "recognized_failure_resume";
	public static final String RECOGNIZED_SUCCESS_RESUME = "recognized_success_resume";
	public static final String RECOGNIZED_RECAPTURE_CLICK = "recognized_recapture_click";
	public static final String RECOGNIZED_REPAINT_CLICK = "recognized_repaint_click";
	public static final String RECOGNIZED_SAVE_CLICK = "recognized_save_click";
	public static final String MOMENTS_ENTRANCE_CLICK = "moments_entrance_click";
	public static final String MOMENTS_SPLASH_RESUME = "moments_splash_resume";
	public static final String MOMENTS_ACTIVATE_RESUME = "moments_activate_resume";
	public static final String MOMENTS_GALLERY_RESUME = "moments_gallery_resume";
	public static final String MOMENTS_SETTINGS_DEACTIVATE = "moments_settings_deactivate";
	public static final String MOMENTS_GALLERY_CREATE = "moments_gallery_create";
	public static final String MOMNET_EDIT_ORIGINAL = "momnet_edit_original";
	public static final String MOMENTS_EDIT_QUOTE = "moments_edit_quote";
	public static final String MOMENTS_EDIT_SAVE = "moments_edit_save";

	/**
	 * The success value reads "pulish" where the click value reads "publish". The two share the
	 * start "moments_gallery_pu" but not "moments_gallery_publish".
	 */
	public static final String MOMENTS_GALLERY_PULISH_SUCCESS = "moments_gallery_pulish_success";
	public static final String MOMENTS_GALLERY_PUBLISH_CLICK = "moments_gallery_publish_click";
	public static final String MOMENTS_GALLERY_UP_CLICK = "moments_gallery_up_click";
	public static final String MOMENTS_GALLERY_DOWNLOAD_CLICK = "moments_gallery_download_click";
	public static final String MOMENTS_GALLERY_SHARE_CLICK = "moments_gallery_share_click";
	public static final String MOMENTS_GALLERY_EDIT_CLICK = "moments_gallery_edit_click";
	public static final String MOMENTS_GALLERY_DELETE_CLICK = "moments_gallery_delete_click";
	/**
	 * Three lone strings plus one "cizu_online_" string. "quick_search_text_click" and
	 * "quick_search_search_click" share the start "quick_search_".
	 */
	public static final String NOTIFICATION_SEARCH_CLICK = "notification_search_click";
	public static final String QUICK_SEARCH_TEXT_CLICK = "quick_search_text_click";
	public static final String QUICK_SEARCH_SEARCH_CLICK = "quick_search_search_click";
	public static final String CIZU_ONLINE_BAIDU_SEARCH = "cizu_online_baidu_search";

	/**
	 * This pair ends in "_click", while the card-tips pair at HOME_CARD_TIPS_ below has no
	 * "_click" suffix. The confirm and cancel words are also spelled differently in the two pairs.
	 */
	public static final String FIRST_TIPS_COMFIRM_CLICK = "first_tips_comfirm_click";
	public static final String FIRST_TIPS_CANCLE_CLICK = "first_tips_cancle_click";

	/**
	 * The home strings here use "home_moment_", "home_info_" and a bare "home_cancle_click". They
	 * do not share the "home_card_" start used further down.
	 */
	public static final String HOME_MOMENT_DISABLE_CLICK = "home_moment_disable_click";
	public static final String HOME_MOMENT_REVERT_CLICK = "home_moment_revert_click";

	public static final String HOME_INFO_CLOSE_CLICK = "home_info_close_click";
	public static final String HOME_CANCLE_CLICK = "home_cancle_click";

	public static final String HOME_INFO_DETAIL_CLICK = "home_info_detail_click";
	public static final String HOME_INFO_MORE_CLICK = "home_info_more_click";


	/**
	 * Three settings close strings appear across this and the following lines.
	 * "setting_home_info_close" has no "_click" suffix, while "setting_learn_info_close_click" and
	 * "setting_info_close_click" do.
	 */
	public static final String SETTING_HOME_INFO_CLOSE = "setting_home_info_close";

	public static final String SETTING_LEARN_INFO_CLOSE_CLICK = "setting_learn_info_close_click";

	/**
	 * The three cizu online strings share the start "cizu_online_" with "cizu_online_baidu_search"
	 * above. The zici string has its own start.
	 */
	public static final String ZICI_ONLINE_FULL_PACKAGE_DOWN = "zici_online_full_package_down";
	public static final String CIZU_ONLINE_CHECK_CLICK = "cizu_online_check_click";
	public static final String CIZU_ONLINE_FEEDBACK_CLICK = "cizu_online_feedback_click";
	public static final String CIZU_ONLINE_HUDONG_CLICK = "cizu_online_hudong_click";
	public static final String HOME_CARD_TIPS_CONFIRM = "home_card_tips_confirm";
	public static final String HOME_CARD_TIPS_CANCLE = "home_card_tips_cancle";

	public static final String HOME_CARD_MOMENT_REMOVE = "home_card_moment_remove";
	public static final String HOME_CARD_MOMENT_REVERT = "home_card_moment_revert";
	public static final String HOME_CARD_MOMENT_CLICK = "home_card_moment_click";

	/**
	 * "home_card_info_click" is not a prefix of "home_card_info_more_click", because the word more
	 * sits before "_click".
	 */
	public static final String HOME_CARD_INFO_REMOVE = "home_card_info_remove";
	public static final String HOME_CARD_INFO_REVERT = "home_card_info_revert";
	public static final String HOME_CARD_INFO_CLICK = "home_card_info_click";
	public static final String HOME_CARD_INFO_MORE_CLICK = "home_card_info_more_click";

	public static final String SETTING_INFO_CLOSE_CLICK = "setting_info_close_click";

	/**
	 * Each hotspot value starts with "moment_hotspot_". "moment_hotspot_praise_click" and
	 * "moment_hotspot_undo_praise_click" share only that start and the tail "praise_click".
	 */
	public static final String MOMENT_HOTSPOT_RESUME = "moment_hotspot_resume";
	public static final String MOMENT_HOTSPOT_EDIT_CLICK = "moment_hotspot_edit_click";
	public static final String MOMENT_HOTSPOT_CARD_CLICK = "moment_hotspot_card_click";
	public static final String MOMENT_HOTSPOT_POPUP_AUTHOR_CLICK = "moment_hotspot_popup_author_click";
	public static final String MOMENT_HOTSPOT_POPUP_DOWNLOAD_CLICK = "moment_hotspot_popup_download_click";
	public static final String MOMENT_HOTSPOT_REVERT_CLICK = "moment_hotspot_revert_click";
	public static final String MOMENT_HOTSPOT_PRAISE_CLICK = "moment_hotspot_praise_click";
	public static final String MOMENT_HOTSPOT_UNDO_PRAISE_CLICK = "moment_hotspot_undo_praise_click";
	public static final String MOMENT_HOTSPOT_SHARE_CLICK = "moment_hotspot_share_click";

	/**
	 * Most mine values end in "_click", but "moment_mine_popup_edit" does not, unlike its sibling
	 * popup delete and download values.
	 */
	public static final String MOMENT_MINE_RESUME = "moment_mine_resume";
	public static final String MOMENT_MINE_EDIT_CLICK = "moment_mine_edit_click";
	public static final String MOMENT_MINE_CARD_CLICK = "moment_mine_card_click";
	public static final String MOMENT_MINE_POPUP_EDIT = "moment_mine_popup_edit";
	public static final String MOMENT_MINE_POPUP_DELETE_CLICK = "moment_mine_popup_delete_click";
	public static final String MOMENT_MINE_POPUP_DOWNLOAD_CLICK = "moment_mine_popup_download_click";
	public static final String MOMENT_MINE_REVERT_CLICK = "moment_mine_revert_click";
	public static final String MOMENT_MINE_PRAISE_CLICK = "moment_mine_praise_click";

	/**
	 * The popup click strings and the success strings split on "_popup_" and "_success", then on
	 * private and public. The two success share and cancel clicks extend
	 * "moment_edit_online_success_".
	 */
	public static final String MOMENT_EDIT_ONLINE_TYPE_CLICK = "moment_edit_online_type_click";
	public static final String MOMENT_EDIT_ONLINE_POPUP_PRIVATE_CLICK = "moment_edit_online_popup_private_click";
	public static final String MOMENT_EDIT_ONLINE_POPUP_PUBLIC_CLICK = "moment_edit_online_popup_public_click";
	public static final String MOMENT_EDIT_ONLINE_PRIVATE_SUCCESS = "moment_edit_online_private_success";
	public static final String MOMENT_EDIT_ONLINE_PUBLIC_SUCCESS = "moment_edit_online_public_success";
	public static final String MOMENT_EDIT_ONLINE_SUCCESS_SHARE_CLICK = "moment_edit_online_success_share_click";
	public static final String MOMENT_EDIT_ONLINE_SUCCESS_CANCLE_CLICK = "moment_edit_online_success_cancle_click";

	public static final String MOMENT_AUTHOR_RESUME = "moment_author_resume";
	public static final String MOMENT_PRAISE_RESUME = "moment_praise_resume";

	public static final String MOMENT_MESSAGE_ITEM_CLICK = "moment_message_item_click";
	public static final String MOMENT_MESSAGE_ITEM_RESUME = "moment_message_item_resume";

	public static final String MOMENT_DRAWER_CLICK = "moment_drawer_click";
	public static final String MOMENT_DRAWER_PROTRAIT_CLICK = "moment_drawer_protrait_click";
	public static final String MOMENT_DRAWER_EXIT_CLICK = "moment_drawer_exit_click";

	/**
	 * The login group mixes "_click" endings for the two login buttons with "_resume" endings for
	 * the three outcomes: success, failed and cancle.
	 */
	public static final String MOMENT_LOGIN_RESUME = "moment_login_resume";
	public static final String MOMENT_LOGIN_WX_CLICK = "moment_login_wx_click";
	public static final String MOMENT_LOGIN_QQ_CLICK = "moment_login_qq_click";
	public static final String MOMENT_LOGIN_SUCCESS_RESUME = "moment_login_success_resume";
	public static final String MOMENT_LOGIN_FAILED_RESUME = "moment_login_failed_resume";
	public static final String MOMENT_LOGIN_CANCLE_RESUME = "moment_login_cancle_resume";

	/**
	 * The floating main strings come in "_explained" and "_unexplained" forms. The test
	 * endsWith("_explained") separates them: "floating_main_resume_unexplained" ends in
	 * "nexplained" at that width. Pinyin and go-detail appear only as explained, and go-browser
	 * only as unexplained. "floating_unlock_guide_floating" is a prefix of its "_on" and
	 * "_close_click" variants. The settings strings come in "_on_click" and "_off_click" pairs.
	 */
	public static final String FLOATING_UNLOCK_BTN_SHOWN = "floating_unlock_btn_shown";
	public static final String FLOATING_UNLOCK_BTN_CLICK = "floating_unlock_btn_click";
	public static final String FLOATING_UNLOCK_GUIDE_NO_FLOATING = "floating_unlock_guide_no_floating";
	public static final String FLOATING_UNLOCK_GUIDE_OTHER_APP_RESUME = "floating_unlock_guide_other_app_resume";
	public static final String FLOATING_UNLOCK_GUIDE_FLOATING = "floating_unlock_guide_floating";
	public static final String FLOATING_UNLOCK_GUIDE_FLOATING_ON = "floating_unlock_guide_floating_on";
	public static final String FLOATING_UNLOCK_GUIDE_FLOATING_CLOSE_CLICK = "floating_unlock_guide_floating_close_click";
	public static final String FLOATING_PERMISSION_GUIDE_RESUME = "floating_permission_guide_resume";
	public static final String FLOATING_ICON_RESUME = "floating_icon_resume";
	public static final String FLOATING_ICON_CLICK = "floating_icon_click";
	public static final String FLOATING_MAIN_RESUME_EXPLAINED = "floating_main_resume_explained";
	public static final String FLOATING_MAIN_SETTING_CLICK_EXPLAINED = "floating_main_setting_click_explained";
	public static final String FLOATING_MAIN_EDIT_CLICK_EXPLAINED = "floating_main_edit_click_explained";
	public static final String FLOATING_MAIN_PINYIN_CLICK_EXPLAINED = "floating_main_pinyin_click_explained";
	public static final String FLOATING_MAIN_GO_DETAIL_CLICK_EXPLAINED = "floating_main_go_detail_click_explained";
	public static final String FLOATING_MAIN_RESUME_UNEXPLAINED = "floating_main_resume_unexplained";
	public static final String FLOATING_MAIN_SETTING_CLICK_UNEXPLAINED = "floating_main_setting_click_unexplained";
	public static final String FLOATING_MAIN_EDIT_CLICK_UNEXPLAINED = "floating_main_edit_click_unexplained";
	public static final String FLOATING_MAIN_GO_BROWSER_UNEXPLAINED = "floating_main_go_browser_unexplained";
	public static final String FLOATING_SETTING_FLOATING_OFF_CLICK = "floating_setting_floating_off_click";
	public static final String FLOATING_SETTING_SHOW_ON_COPY_ON_CLICK = "floating_setting_show_on_copy_on_click";
	public static final String FLOATING_SETTING_SHOW_ON_COPY_OFF_CLICK = "floating_setting_show_on_copy_off_click";
	public static final String FLOATING_SETTING_KEEP_RECORD_ON_CLICK = "floating_setting_keep_record_on_click";
	public static final String FLOATING_SETTING_KEEP_RECORD_OFF_CLICK = "floating_setting_keep_record_off_click";



	/**
	 * "news_detail_collect_click" is not a prefix of "news_detail_un_collect_click", because the
	 * word un sits before collect. Exact equality is what tells them apart.
	 */
	public static final String NEWS_DETAIL_RESUME = "news_detail_resume";
	public static final String NEWS_DETAIL_COLLECT_CLICK = "news_detail_collect_click";
	public static final String NEWS_DETAIL_UN_COLLECT_CLICK = "news_detail_un_collect_click";

	public static final String FAVORITE_MY_NEWS_CLICK = "favorite_my_news_click";


	/**
	 * This value contains both async and sync as separate words. It shares no prefix with
	 * "post_sync" further down.
	 */
	public static final String SYSTEM_ASYNC_PERFORM_SYNC = "system_async_perform_sync";

	/**
	 * The ciyu detail strings split into hudong, suggest and result-empty groups.
	 * "ciyu_detail_suggest_resume" and "ciyu_detail_suggest_click" share the start
	 * "ciyu_detail_suggest_".
	 */
	public static final String CIYU_DETAIL_HUDONG_RESUME = "ciyu_detail_hudong_resume";


	public static final String CIYU_DETAIL_SUGGEST_RESUME = "ciyu_detail_suggest_resume";
	public static final String CIYU_DETAIL_RESULT_EMPTY_RESUME = "ciyu_detail_result_empty_resume";

	public static final String CIYU_DETAIL_SUGGEST_CLICK = "ciyu_detail_suggest_click";

	public static final String NEWS_DETAIL_PICTURE_SAVE_CLICK = "news_detail_picture_save_click";

	/**
	 * Five share groups each hold a base plus "_success", "_faild" and "_cancel" forms. "share_qq"
	 * is a prefix of all four qq strings and of the four "share_qqzone" strings, so
	 * startsWith("share_qq") matches eight values. "share_qq_" matches only the three qq outcomes.
	 */
	public static final String SHARE_QQ = "share_qq";
	public static final String SHARE_QQ_SUCCESS = "share_qq_success";
	public static final String SHARE_QQ_FAILD = "share_qq_faild";
	public static final String SHARE_QQ_CANCEL = "share_qq_cancel";

	public static final String SHARE_QQZONE = "share_qqzone";
	public static final String SHARE_QQZONE_SUCCESS = "share_qqzone_success";
	public static final String SHARE_QQZONE_FAILD = "share_qqzone_faild";
	public static final String SHARE_QQZONE_CANCEL = "share_qqzone_cancel";

	public static final String SHARE_WXZONE = "share_wxzone";
	public static final String SHARE_WXZONE_SUCCESS = "share_wxzone_success";
	public static final String SHARE_WXZONE_FAILD = "share_wxzone_faild";
	public static final String SHARE_WXZONE_CANCEL = "share_wxzone_cancel";

	public static final String SHARE_WXFRIEND = "share_wxfriend";
	public static final String SHARE_WXFRIEND_SUCCESS = "share_wxfriend_success";
	public static final String SHARE_WXFRIEND_FAILD = "share_wxfriend_faild";
	public static final String SHARE_WXFRIEND_CANCEL = "share_wxfriend_cancel";

	public static final String SHARE_SINAWEIBO = "share_sinaweibo";
	public static final String SHARE_SINAWEIBO_SUCCESS = "share_sinaweibo_success";
	public static final String SHARE_SINAWEIBO_FAILD = "share_sinaweibo_faild";
	public static final String SHARE_SINAWEIBO_CANCEL = "share_sinaweibo_cancel";
	/**
	 * "post_sync" is a prefix of "post_sync_ret". "app_launch" stands alone.
	 */
	public static final String APP_LAUNCH = "app_launch";
	public static final String POST_SYNC = "post_sync";
	public static final String POST_SYNC_RET = "post_sync_ret";
	/**
	 * These short values appear inside many longer ones. "click" ends most click strings, "type"
	 * appears in "network_type" and "login_type", and "login" starts "login_type". A contains or
	 * startsWith test on them therefore matches far more than the field itself, and only equals
	 * keeps them distinct.
	 */
	public static final String TYPE = "type";
	public static final String RET = "ret";
	public static final String CLICK = "click";
	public static final String INIT = "init";
	public static final String LOGIN = "login";

	/**
	 * The four "from_" strings share only that start, and the four "ads_" strings only theirs.
	 * LOGIN_TYPE pairs with a key formed as base plus "_key".
	 */
	public static final String TRADE_ITEM_CLICK = "trade_item_click";
	public static final String FROM_ZIDIAN_CIDIAN = "from_zidian_cidian";
	public static final String FROM_SHICI_DIANJI = "from_shici_dianji";
	public static final String FROM_JIAOFU = "from_jiaofu";
	public static final String FROM_RECOMMEND = "from_recommend";
	public static final String LOGIN_TYPE = "login_type";
	public static final String LOGIN_TYPE_KEY = "login_type_key";
	public static final String ADS_PINYIN = "ads_pinyin";
	public static final String ADS_BUSHOU = "ads_bushou";
	public static final String ADS_BIHUASHU = "ads_bihuashu";
	public static final String ADS_NEWS = "ads_news";

	/**
	 * A lone string with no "_key", "_click" or "_resume" partner in this class.
	 */
	public static final String APK_INSTALL = "apk_install";

}
