/*
 * Wraps a list of Member entries; the list stays null until it is set and is returned as held.
 */
package com.yr.gamesdk.bean;

import java.util.List;

public class MemberModel {
    private List<Member> memberList;

    public List<Member> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<Member> memberList) {
        this.memberList = memberList;
    }
}
