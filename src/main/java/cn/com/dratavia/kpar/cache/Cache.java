/*
 * Keeps the app's stored state behind static get and cache pairs. Each pair builds a key string
 * from a constant prefix plus an id and hands it to the inherited CoreCache helpers, some of which
 * also take a per-kind folder from CacheDir. Many keys append getMeId(), so those entries belong
 * to the signed-in user, and what they read changes once cacheMeId sets a new id. The current user
 * and the channel id also sit in static fields as lazy memory copies in front of the stored
 * values. Selected songs are the exception: they go through Db as SQLite rows ordered by creation
 * time.
 */
package cn.com.dratavia.kpar.cache;

import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.CreateParty;
import cn.com.dratavia.kpar.model.Game;
import cn.com.dratavia.kpar.model.GameTheme;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.KparTicket;
import cn.com.dratavia.kpar.model.Ktv;
import cn.com.dratavia.kpar.model.Meal;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.SelectedMusic;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.model.User;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.Md5Utils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cache extends CoreCache {

	/**
	 * Memory copy of the current user. getMe fills it from the stored user record on first use,
	 * and cacheMe replaces it; it stays null while no id or record is stored.
	 */
	private static User me;
	/**
	 * Memory copy of the current user id. getMeId treats an empty value as not loaded and reads
	 * the stored string again on each call while it stays empty.
	 */
	private static String mid;
	
	/**
	 * Read lazily from the application meta-data entry "channelId", and read again on each call
	 * while it stays empty.
	 */
	private static String channelId;
	
	

	/**
	 * Only reads storage while the field is null. After one successful load, later changes to the
	 * stored file are not seen until cacheMe replaces the field.
	 */
	public static User getMe() {
		if (me == null) {
			me = getUser(getMeId());
		}
		return me;
	}

	/**
	 * An empty id is handled differently from an empty user. cacheMe(null) clears the stored id,
	 * but cacheUser(null) writes nothing, so the previous user's file is kept. The last-avatar
	 * entry is also only updated for a non-null user, so it survives a logout.
	 */
	public static void cacheMe(User me) {
		// 先缓存内存
		Cache.me = me;
		// 然后缓存用户id
		cacheMeId(me == null ? null : me.getUid());
		// 最后缓存文件
		cacheUser(me);

		if (me != null) {
			cacheLastUserAvatar(me.getMiddlefaceUrl());
		}

	}
	
	/**
	 * A null user is ignored. The record is keyed "user_" + uid in the user folder, which is the
	 * same key getUser reads.
	 */
	public static void cacheUser(User user) {
		if (user != null) {
			cacheJsonTByMd5Name(CacheDir.getUserCacheDir(), getUserName(user.getUid()), user);
		}
	}
	public static User getUser(String uid) {
		return getJsonTByMd5Name(CacheDir.getUserCacheDir(), getUserName(uid), User.class);
	}

	private static String getUserName(String uid) {
		return USER + uid;
	}
	private static final String USER = "user_";

	/**
	 * Memory and storage are updated together. Every key that ends in getMeId() follows this
	 * value.
	 */
	public static void cacheMeId(String id) {
		mid = id;
		cacheStringByMd5Name(getMeIdName(), id);
	}

	/**
	 * If the stored string is empty too, mid stays empty. String concatenation then turns a null
	 * id into the text "null", so per-user keys end in "null".
	 */
	public static String getMeId() {
		if (TextUtils.isEmpty(mid)) {
			mid = getStringByMd5Name(getMeIdName());
		}

		return mid;
	}

	private static String getMeIdName() {
		return ME_ID;
	}

	private static final String ME_ID = "me_id";
	
	
	public static String getChannelId() {
		if(TextUtils.isEmpty(channelId)){
			channelId = MobileUtils.getApplicationMeta("channelId");
		}
		return channelId;
	}
	
	/***************************** party 区 **************************************/

	public static List<Party> getPartys() {
		// The list is stored without a folder argument, unlike single parties, which go to the
		// party folder.
		return getJsonTsByMd5Name(getPartysName(), Party.class);
	}

	public static void cachePartys(List<Party> partys) {
		cacheJsonTByMd5Name(getPartysName(), partys);
	}

	private static String getPartysName() {
		return PARTYS;
	}

	private static final String PARTYS = "partys";

	public static void cacheCreateParty(CreateParty party) {
		cacheJsonTByMd5Name(getCreatePartyName(), party);
	}

	public static CreateParty getCreateParty() {
		return getJsonTByMd5Name(getCreatePartyName(), CreateParty.class);
	}

	/**
	 * The key is scoped to the current user, so one account's stored CreateParty is not read for
	 * another.
	 */
	private static String getCreatePartyName() {
		return CREATE_PARTY + getMeId();
	}

	private static final String CREATE_PARTY = "create_party_";

	public static Party getParty(String gid) {
		return getJsonTByMd5Name(CacheDir.getPartyCacheDir(), getPartyName(gid), Party.class);
	}
	
	public static void cacheParty(Party party) {
		// A null party or a blank id is skipped, so nothing is written under the bare "party_"
		// key.
		if (party != null && TextUtils.isNotBlank(party.getId())) {
			String id = party.getId();
			cacheParty(id, party);
		}
	}

	public static void cacheParty(String gid, Party party) {
		cacheJsonTByMd5Name(CacheDir.getPartyCacheDir(), getPartyName(gid), party);
	}

	private static String getPartyName(String gid) {
		return PARTY + gid;
	}

	private static final String PARTY = "party_";

	// 某个Id对应的用户列表
	public static List<User> getMembers(String gids) {
		// Lives in the user folder under the "members_" prefix, so it cannot collide with "user_"
		// records there.
		return getJsonTsByMd5Name(CacheDir.getUserCacheDir(), getMembersName(gids), User.class);
	}

	public static void cacheMembers(String gids, List<User> users) {
		cacheJsonTByMd5Name(CacheDir.getUserCacheDir(), getMembersName(gids), users);
	}

	private static String getMembersName(String gids) {
		return MEMBERS + gids;
	}

	private static final String MEMBERS = "members_";

	public static String getKparLogoUrl(List<String> picUrls) {
		return CacheDir.getKparLogoCacheDir() + getKparLogoUrlName(picUrls);
	}

	/**
	 * Builds a name that does not depend on order: it joins the first five URLs after sorting and
	 * hashes the result. For example, ["b","a"] gives MD5 of "ab". URLs past the fifth do not
	 * change the name, and a null list throws in Collections.sort.
	 */
	public static String getKparLogoUrlName(List<String> picUrls) {
		String name = "";
		// Sorts the caller's own list in place.
		Collections.sort(picUrls);
		int size = CollectionUtils.size(picUrls);
		if (size > 5) {
			size = 5;
		}
		for (int i = 0; i < size; i++) {
			String url = picUrls.get(i);
			name += url;
		}
		return Md5Utils.MD5(name);
	}

	/******************************** unread_num ********************************/

	public static int getUnreadNum(String partyId) {
		return CoreCache.getIntByMd5Name(CacheDir.getUnreadNumDir(), getUnreadNumName(partyId));
	}

	public static void cacheUnreadNum(String partyId, int num) {
		CoreCache.cacheIntByMd5Name(CacheDir.getUnreadNumDir(), getUnreadNumName(partyId), num);
	}

	/**
	 * Adds one to whatever getUnreadNum returns and stores the result, so a stored 3 becomes 4.
	 */
	public static void unreadNumAdd(String partyId) {
		int num = getUnreadNum(partyId);
		cacheUnreadNum(partyId, num + 1);
	}

	/**
	 * For example, party p1 and user u9 give the key "unread_num_p1_u9".
	 */
	private static String getUnreadNumName(String partyId) {
		// notice 分用户的
		return UNREAD_NUM + partyId + "_" + getMeId();
	}

	private static final String UNREAD_NUM = "unread_num_";

	public static void cacheSubjectList(List<Subject> list) {
		cacheJsonTByMd5Name(getSubjectListName(), list);
	}

	public static List<Subject> getSubjectList() {
		return getJsonTsByMd5Name(getSubjectListName(), Subject.class);
	}

	private static String getSubjectListName() {
		return SUBJECT_LIST;
	}

	private static final String SUBJECT_LIST = "subject_list";

	public static String getLastUserAvatar() {
		return getStringByMd5Name(getLastUserAvatarName());
	}

	/**
	 * Only cacheMe calls this, and only with a non-null user.
	 */
	private static void cacheLastUserAvatar(String avatar) {
		cacheStringByMd5Name(getLastUserAvatarName(), avatar);
	}

	private static String getLastUserAvatarName() {
		return LAST_USER_AVATAR;
	}

	private static final String LAST_USER_AVATAR = "last_user_avatar";

	/**
	 * Falls back to 北京 when the stored value is missing or empty. The fallback is not written back
	 * to storage.
	 */
	public static String getCity() {
		String city = getStringByMd5Name(getCityName());
		if (TextUtils.isEmpty(city)) {
			city = "北京";
		}
		return city;
	}

	public static void cacheCity(String city) {
		cacheStringByMd5Name(getCityName(), city);
	}

	private static String getCityName() {
		return CITY;
	}

	private static final String CITY = "city";

	public static void cacheDeleteGroup(Party party) {
		cacheJsonTByMd5Name(getDeleteGroupName(), party);
	}

	/**
	 * A single slot: each cacheDeleteGroup call overwrites the previous party.
	 */
	public static Party getDeleteGroup() {
		return getJsonTByMd5Name(getDeleteGroupName(), Party.class);
	}

	private static String getDeleteGroupName() {
		return DELETE_GROUP;
	}

	private static final String DELETE_GROUP = "delete_group";

	public static List<User> getFriends(String uid) {
		return getJsonTsByMd5Name(getFriendsName(uid), User.class);
	}

	/**
	 * Reads the same key as getFriends(getMeId()), because both use the "my_friends_" prefix.
	 */
	public static List<User> getMyFriends() {
		return getJsonTsByMd5Name(getMyFriendsName(), User.class);
	}

	public static void cacheMyFriends(List<User> users) {
		cacheJsonTByMd5Name(getMyFriendsName(), users);
	}


	public static void cacheFriends(String uid, List<User> users) {
		cacheJsonTByMd5Name(getFriendsName(uid), users);
	}

	private static String getFriendsName(String uid) {
		return MY_FRIENDS + uid;
	}

	private static String getMyFriendsName() {
		return MY_FRIENDS + getMeId();
	}

	private static final String MY_FRIENDS = "my_friends_";

	/**
	 * The flag is stored inverted: 0 means push is on, and any other value means off.
	 */
	public static boolean getSettingPush() {
		int flag = getIntByMd5Name(getSettingPushName());
		return flag == 0 ? true : false;
	}

	/**
	 * Writes 0 for true and 1 for false. A null Boolean throws when it is unboxed.
	 */
	public static void cacheSettingPush(Boolean b) {
		cacheIntByMd5Name(getSettingPushName(), b ? 0 : 1);
	}

	private static String getSettingPushName() {
		return SETTING_PUSH + Cache.getMeId();
	}

	private static final String SETTING_PUSH = "setting_push_";

	/**
	 * The opposite encoding to the push setting: only 1 means true.
	 */
	public static boolean getSettingClear() {
		int res = getIntByMd5Name(getSettingClearName());
		return res == 1 ? true : false;
	}

	public static void cacheSettingClear(Boolean isClear) {
		cacheIntByMd5Name(getSettingClearName(), isClear ? 1 : 0);
	}

	private static String getSettingClearName() {
		return SETTING_CLEAR + Cache.getMeId();
	}

	private static final String SETTING_CLEAR = "setting_clear_";

	public static GroupInfo getGroupInfo(String gid) {
		return getJsonTByMd5Name(CacheDir.getGroupInfoCacheDir(), getGroupInfoName(gid), GroupInfo.class);
	}

	public static void cacheGroupInfo(GroupInfo groupInfo) {
		if (groupInfo != null) {
			cacheGroupInfo(groupInfo.getGroupId(), groupInfo);
		}
	}

	/**
	 * A blank gid writes nothing. Unlike the one-argument form, a null groupInfo with a valid gid
	 * is still passed to storage.
	 */
	public static void cacheGroupInfo(String gid, GroupInfo groupInfo) {
		if (TextUtils.isNotBlank(gid)) {
			cacheJsonTByMd5Name(CacheDir.getGroupInfoCacheDir(), getGroupInfoName(gid), groupInfo);
		}
	}

	private static String getGroupInfoName(String gid) {
		return GROUP_INFO + gid;
	}

	private static final String GROUP_INFO = "group_info_";

	/**
	 * Only builds the path, the video folder plus MD5 of the channel; no file is created here.
	 */
	public static String getVideoPath(String channel) {
		return CacheDir.getVideoCacheDir() + Md5Utils.MD5(channel);
	}

	/**
	 * Asks the inherited bitmap helper for the disk-cache file of the url. A null file, a missing
	 * file or any exception all report false.
	 */
	public static boolean isCacheImage(String url) {
		boolean isCache = false;
		try {

			File file = getBitmapUtils().getBitmapFileFromDiskCache(url);

			if (file != null) {
				isCache = file.exists();
			}
		} catch (Exception e) {
		}
		return isCache;
	}

	// video name

	public static String getVideoName() {
		return getStringByMd5Name(getVideoNameName());
	}

	public static void cacheVideoName(String uid) {
		cacheStringByMd5Name(getVideoNameName(), uid);
	}

	private static String getVideoNameName() {
		return VIDEO_NAME;
	}

	private static final String VIDEO_NAME = "video_name";

	// ktv info

	public static void cacheKtvInfo(Ktv ktv) {
		if (ktv != null) {
			String ktvId = ktv.getKtvId();
			if (TextUtils.isEmpty(ktvId)) {
				ktvId = ktv.getShopId();
			}
			cacheJsonTByMd5Name(CacheDir.getKtvInfoCacheDir(), getKtvName(ktvId), ktv);
		}
	}

	public static Ktv getKtvInfo(String shopId) {
		return getJsonTByMd5Name(CacheDir.getKtvInfoCacheDir(), getKtvName(shopId), Ktv.class);
	}

	private static String getKtvName(String shopId) {
		return KTV_INFO + shopId;
	}

	private static final String KTV_INFO = "ktv_info_";

	/**
	 * The Music is stored as its toString() text. getSelectedMusics parses that text with
	 * JSON.parseObject, so reading back only works if the text is JSON. Each call stamps a new
	 * createTime before Db.replace, and a null music throws.
	 */
	public static void cacheSelectedMusic(Music music) {
		SelectedMusic selectedMusic = new SelectedMusic();
		selectedMusic.setId(music.getId());
		selectedMusic.setCreateTime(System.currentTimeMillis());
		selectedMusic.setMusic(music.toString());
		Db.replace(selectedMusic);
	}

	public static List<Music> getSelectedMusics() {
		// The true flag asks xUtils for descending createTime, so the newest selections come
		// first.
		List<SelectedMusic> selectedMusics = Db.findAll(Selector.from(SelectedMusic.class).orderBy("createTime", true));
		if (CollectionUtils.isNotBlank(selectedMusics)) {
			List<Music> musics = new ArrayList<>();
			for (int i = 0; i < selectedMusics.size(); i++) {
				SelectedMusic selectedMusic = selectedMusics.get(i);
				musics.add(JSON.parseObject(selectedMusic.getMusic(), Music.class));
			}
			return musics;
		}
		// Returns null rather than an empty list, both when no rows exist and when Db.findAll
		// swallowed a database error.
		return null;
	}

	/**
	 * Each placeholder row carries only the id of a song to remove. An empty or null list does
	 * nothing.
	 */
	public static void clearSelectedMusics(List<Music> deleteMusics) {
		if(CollectionUtils.isNotBlank(deleteMusics)){
			List<SelectedMusic> selectedMusics = new ArrayList<>();
			for(Music music : deleteMusics){
				SelectedMusic sm = new SelectedMusic();
				sm.setId(music.getId());
				selectedMusics.add(sm);
			}
			Db.deleteAll(selectedMusics);
		}
	}

	public static void cacheBoxSelectedList(List<Music> list) {
		cacheJsonTByMd5Name(getBoxSelectedListName(), list);
	}

	public static List<Music> getBoxSelectedList() {
		return getJsonTsByMd5Name(getBoxSelectedListName(), Music.class);
	}

	private static String getBoxSelectedListName() {
		// Scoped to the current user id.
		return BOX_SELECTED_LIST + Cache.getMeId();
	}

	private static final String BOX_SELECTED_LIST = "box_selected_list_";
	
	
	/**
	 * Parses the whole stored list only to count its entries.
	 */
	public static int getBoxSelectedListUnread(){
		return CollectionUtils.size(getBoxSelectedList());
	}

	/****************************** first install ************************************/
	public static void cacheFirstInstall(int i) {
		CoreCache.cacheIntByMd5Name(getFirstInstallName(), i);
	}

	/**
	 * Passes 0 explicitly as the value for a missing entry.
	 */
	public static int getFirstInstall() {
		return CoreCache.getIntByMd5Name(getFirstInstallName(), 0);
	}

	private static String getFirstInstallName() {
		// There is no separator between prefix and id here, so "first_install" + "u9" gives
		// "first_installu9".
		return FIRST_INSTALL + getMeId();
	}

	private static final String FIRST_INSTALL = "first_install";

	/**************************** new friend ************************************************************/
	public static void cacheNewFriend(String meId, User user) {
		if (TextUtils.isNotBlank(meId) && user != null) {
			List<User> friends = Cache.getFriends(meId);
			if (friends == null) {
				friends = new ArrayList<>();
			}
			friends.remove(user);
			friends.add(user);

			Cache.cacheFriends(meId, friends);
		}

	}
	
	
	
	/*************************** game theme ***********************************************/
	public static void cacheGameThemes(List<GameTheme> themes){
		cacheJsonTByMd5Name(getGameThemesName(), themes);
	}
	
	public static List<GameTheme> getGameThemes(){
		return getJsonTsByMd5Name(getGameThemesName(), GameTheme.class);
	}
	
	private static String getGameThemesName(){
		return GAME_THEMES;
	}
	
	private static final String GAME_THEMES = "game_themes";
	
	
	
	
	
	/************************* games **********************************************/
	public static void cacheGames(String lable, List<Game> games){
		// Each label gets its own stored list under "games_" + label.
		cacheJsonTByMd5Name(getGamesName(lable), games);
	}
	
	public static List<Game> getGames(String lable){
		return getJsonTsByMd5Name(getGamesName(lable), Game.class);
	}
	
	private static String getGamesName(String lable){
		return GAMES + lable;
	}
	
	private static final String GAMES = "games_";
	
	
	/************************* meal****************************************************/
	public static void cacheMeal(Meal meal){
		// A null meal is ignored, but its id is not checked for blank.
		if(meal != null){
			cacheJsonTByMd5Name(getMealName(meal.getId()), meal);
		}
		
	}
	
	public static Meal getMeal(String mealId){
		return getJsonTByMd5Name(getMealName(mealId), Meal.class);
	}
	
	private static String getMealName(String mealId){
		return MEAL + mealId;
	}
	
	private static final String MEAL = "meal_";
	
	/***************** create party success ****************************************/
	
	
	public static void cacheCreatePartySuccess(int createPartySuccess) {
		CoreCache.cacheIntByMd5Name(getCreatePartySuccessName(), createPartySuccess);
	}

	public static int getCreatePartySuccess() {
		return CoreCache.getIntByMd5Name(getCreatePartySuccessName(), 0);
	}

	private static String getCreatePartySuccessName() {
		// Not scoped to the user, unlike the first-install flag.
		return CREATE_PARTY_SUCCESS ;
	}

	private static final String CREATE_PARTY_SUCCESS = "create_party_success";
	
	/**************************** select groups ********************************************/
	public static List<GroupInfo> getSelectGroups(){
		return getJsonTsByMd5Name(getSelectGroupsName(), GroupInfo.class);
	}
	
	public static void cacheSelectGroups(List<GroupInfo> groups){
		cacheJsonTByMd5Name(getSelectGroupsName(), groups);
	}
	
	/**
	 * Scoped to the current user id.
	 */
	private static String getSelectGroupsName(){
		return SELECT_GROUPS + Cache.getMeId() ;
	}

	private static final String SELECT_GROUPS = "select_groups_";
	
	/**************************** ticket ***********************************************/
	
	public static void cacheKparTicket(KparTicket kparTicket) {
		// A null ticket or a blank id writes nothing.
		if (kparTicket != null && TextUtils.isNotBlank(kparTicket.getId())) {
			cacheJsonTByMd5Name(getKparTicketName(kparTicket.getId()), kparTicket);
		}
	}
	
	public static KparTicket getKparTicket(String id) {
		return getJsonTByMd5Name(getKparTicketName(id), KparTicket.class);
	}
	
	private static String getKparTicketName(String id){
		return KPAR_TICKET + id ;
	}

	private static final String KPAR_TICKET = "kpar_ticket_";
	
	
	/****************************box*********************************/
	public static void cacheBox(Box box){
		cacheJsonTByMd5Name(getBoxName(), box);
	}
	
	public static Box getBox(){
		return getJsonTByMd5Name(getBoxName(), Box.class);
	}
	
	/**
	 * Scoped to the current user, so each account keeps its own Box.
	 */
	private static String getBoxName(){
		return BOX + getMeId();
	}
	
	private static final String BOX = "box_";
}
