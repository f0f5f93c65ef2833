/*
 * Keeps saved login members as one fastjson-serialized MemberModel under a single key in a private
 * SharedPreferences file. Every read parses the stored JSON afresh, and every write rebuilds the
 * whole list and commits it. saveMember replaces any entry with the same user name, clears the
 * last-login flag on all others and appends the new member flagged as last login. The lookup
 * methods then find members by name, by usable account data or by that flag.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.bean.MemberModel;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberStore {

	public static final int TYPE_ACCOUNT = 1;
	public static final int TYPE_GUEST = 2;
	public static final int TYPE_THIRD_PARTY = 3;
	private static final String membersKey = "jsonMembers";
	/**
	 * Static, so every instance shares the file opened by the first constructor.
	 */
	private static SharedPreferences prefs = null;
	private static String prefsKey = "spJsonAccount";
	private static MemberStore instance = null;
	
	/**
	 * Working copy reloaded from storage at the start of updateMembers and removeMember; the
	 * lookup methods use their own local lists.
	 */
	private List<Member> members;
	private MemberStore(){
		initPrefs(ContextUtil.getApplicationContext());
	}
	
	public static MemberStore getInstance(){
		if (instance == null ){
			synchronized (MemberStore.class) {
				if (instance == null) {
					instance = new MemberStore();
				}
			}
		}
		return instance;
	}

	private void initPrefs(Context context){
		if (prefs == null){
			prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
		}
	}
	
	public void addMember(String username, String password){
		saveMember(username, password, TYPE_ACCOUNT, false);
	}
    public void saveMember(String username, String password, int userType, boolean isOtherUserBinding) {
    	updateMembers(username, password, userType,isOtherUserBinding);
    	MemberModel memberModel = new MemberModel();
    	memberModel.setMemberList(members);
	    String jsonMembers = JSON.toJSONString(memberModel);
	    saveMembers(jsonMembers);
    }
	public List<Member> getMembers()
	{
		// Returns null, never an empty list, when nothing is stored, the JSON yields no model, or
		// the list is empty; callers must check for null.
		String jsonMembers = prefs.getString(membersKey, "");
        if (!TextUtils.isEmpty(jsonMembers)){
        	MemberModel memberModel = JSON.parseObject(jsonMembers, MemberModel.class);
        	if (memberModel != null){
        		List<Member> members = memberModel.getMemberList();
        		if (members != null && members.size() > 0){
        			return members;
        		}
        	}
        }
        return null;
	}

	public List<Member> getUsableMembers()
	{
		// Unlike getMembers, returns an empty list when entries exist but none is an account user
		// with both name and password; null still means no stored list.
		String jsonMembers = prefs.getString(membersKey, "");
		if (!TextUtils.isEmpty(jsonMembers)) {
			MemberModel memberModel = JSON.parseObject(jsonMembers, MemberModel.class);
			if (memberModel != null) {
				List<Member> originalMember = memberModel.getMemberList();
				List<Member> targetMembers = new ArrayList<>();
				if (originalMember != null && originalMember.size() > 0) {
					for (int i = 0; i < originalMember.size(); i++) {
						Member member = originalMember.get(i);
						// account users with both name and password
						if (member.getUserType() == TYPE_ACCOUNT && !Utility.isNullOrEmpty(member.getUserName())
							&& !Utility.isNullOrEmpty(member.getUserPassword())) {
							targetMembers.add(member);
						}
					}
					return targetMembers;
				}
			}
		}
		return null;
	}
    
    private void updateMembers(String userName, String userPassword, int userType,boolean isOtherUserBinding){
    	
    	members = getMembers();
    	if (members != null){		
        	int targetIndex = -1;
        	for (int i = 0; i < members.size();i ++){
		    	Member old = members.get(i);
	            if (old.getUserName().equals(userName)){
	            	// When binding another user, the stored password of the same name is kept,
	            	// e.g. re-saving "bob" with binding on carries over bob's earlier password.
	            	if (isOtherUserBinding) {
						userPassword = old.getUserPassword();
					}
	            	targetIndex = i;
	            }
				// Every existing entry loses the last-login flag, so after the append only the new
				// member carries it.
				old.setLastLogin(false);
	    	}
        	// Only the last matching index is removed, which suffices while each save replaces the
        	// earlier entry of that name.
        	if (targetIndex >= 0){
				members.remove(targetIndex);
        	}

    	}else {
        	members = new ArrayList<Member>();
    	}
    	
		Member member = new Member();
		member.setUserName(userName);
		member.setUserPassword(userPassword);
		// A bound user that ends up with a password, new or carried over, is stored as an account
		// user whatever type was passed in.
		if(isOtherUserBinding && !TextUtils.isEmpty(userPassword)){
			userType = TYPE_ACCOUNT;
		}
		member.setUserType(userType);
		member.setOtherUserBinding(isOtherUserBinding);
		member.setLastLogin(true);
		// New entries go last, so the list runs from oldest to most recent save.
		members.add(member);
    }

	public void removeMember(String userName){

		members = getMembers();
		int listSize = 0;
		if (members != null){
			listSize = members.size();
		}
		if (listSize > 0){
			for (int i = 0; i < members.size(); i++){
				Member member = members.get(i);
				if (member.getUserName().equals(userName)){
					SDKLoggerUtil.getLogger().e("remove user:" + member.getUserName());
					members.remove(member);
				}
			}
		}
		// The list is written back even when no name matched; with nothing stored, the model is
		// saved holding a null list.
		MemberModel memberModel = new MemberModel();
		memberModel.setMemberList(members);
		String jsonMembers = JSON.toJSONString(memberModel);
		saveMembers(jsonMembers);
	}


	public Member getLastLoginMember(){
		List<Member> members = getMembers();
		if(members!=null && members.size()>0){
			for(Member member : members){
				// Account entries missing a name or password are passed over even if flagged;
				// guest and third-party entries are taken as they are.
				if(member.getUserType() == TYPE_ACCOUNT && (Utility.isNullOrEmpty(member.getUserName())||Utility.isNullOrEmpty(member.getUserPassword()))){
					continue;
				}
				if(member.isLastLogin()){
					return member;
				}
			}
		}
		return null;
	}

	public Member getLastLoginAccount(){
			List<Member> members = getUsableMembers();
		if(members!=null && members.size()>0){
			for(Member member : members){
				// Searches only usable account members, so a guest flagged as last login is never
				// returned here, unlike getLastLoginMember.
				if(member.isLastLogin() && !Utility.isNullOrEmpty(member.getUserName()) &&!Utility.isNullOrEmpty(member.getUserPassword())){
					return member;
				}
			}
		}
		return null;
	}
	public Member getMemberByName(String userName){
		List<Member> members = getMembers();
		Member member = null;
		if(members!=null && members.size()>0){
			for(int i=0;i<members.size();i++){
				 member = members.get(i);
				if(member.getUserName().equals(userName)){
					return member;
				}
			}
		}
		return null;
	}
	
	
	private void saveMembers(String jsonMembers)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(membersKey, jsonMembers);
		// commit writes to disk before returning, so it blocks the calling thread until the JSON
		// is stored.
		editor.commit();
	}

	public void clearLastLogin(){
		// The target comes from a separate parse than the list below, so its cleared flag persists
		// only because it is re-added after same-named entries are dropped, ending up last in the
		// list.
		Member targetMember = getLastLoginMember();
		if(targetMember != null){
			targetMember.setLastLogin(false);
		}else {
			SDKLoggerUtil.getLogger().e("not last login user");
			return;
		}
		List<Member> members = getMembers();
		if(members != null){
			for(int i = 0;i < members.size();i++){
				Member member = members.get(i);
				if(member.getUserName().equals(targetMember.getUserName())){
					members.remove(i);
				}
			}
			members.add(targetMember);
			MemberModel memberModel = new MemberModel();
			memberModel.setMemberList(members);
			String jsonMembers = JSON.toJSONString(memberModel);
			saveMembers(jsonMembers);
		}else {
			SDKLoggerUtil.getLogger().e("not user ");
		}
	}
}
