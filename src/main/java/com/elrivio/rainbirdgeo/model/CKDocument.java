/*
 * Models one board post parsed from JSON, with counters, author details, flags and nested objects.
 * The JSON constructor first copies the flat fields through the base item's getters. It then
 * builds the linked document, the template item, and the tags and attach lists from nested values.
 * Declared defaults remain whenever a nested value is absent, so after either constructor
 * link_document and template are non-null and the lists at least exist empty.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CKDocument extends AppBaseItem {
	public long document_srl = 0;                      //!게시물 일련번호
	public long category_srl = 0;                      //!카테고리 일련번호
	public String title = "";                                //!게시물 제목
	public String content = "";                              //!게시물 내용
	public String link = "";                                //!게시물 링크url
	public long read_count = 0;                       //!조회수
	public long comment_count = 0;                    //!댓글수
	public long like_count = 0;                       //!좋아요수
	public long blame_count = 0;                      //!실망수
	public long file_count = 0;                       //!첨부파일수
	/**
	 * allow_comment starts true, unlike the other flags, so a post built with the no-argument
	 * constructor allows comments.
	 */
	public boolean allow_comment = true;                  //!댓글작성모드
	public boolean is_notice = false;                     //!공지글여부
	public boolean is_secret = false;                     //!비밀글여부
	public String user_id = "";                              //!아이디
	public String user_name = "";                            //!사용자명
	public String nick_name = "";                            //!닉네임
	public String email_address = "";                        //!이메일주소
	public String ipaddress = "";                            //!등록IP
	public long c_date = 0;                           //!등록일
	public long u_date = 0;                           //!수정일

	/**
	 * These placeholder objects keep the nested fields non-null when the JSON lacks them.
	 */
	public CKLinkDocument link_document = new CKLinkDocument();        //!링크 게시물
	public AppBaseItem template = new AppBaseItem();                   //!레이아웃 및 속성값(EXTRA객체)
	public ArrayList<CKTag> tags = new ArrayList<>();                       //!태그
	public ArrayList<CKFileItem> attach = new ArrayList<>();                      //!첨부파일

	public CKDocument() {
	}

	public CKDocument(JSONObject mJSONObj) {
		super(mJSONObj);


		// Flat fields are read in declaration order; what they hold for missing keys depends on
		// the base item's getters.
		document_srl = getLong("document_srl");
		category_srl = getLong("category_srl");
		title = getString("title");
		content = getString("content");
		link = getString("link");
		read_count = getLong("read_count");
		comment_count = getLong("comment_count");
		like_count = getLong("like_count");
		blame_count = getLong("blame_count");
		file_count = getLong("file_count");
		allow_comment = getBoolean("allow_comment");
		is_notice = getBoolean("is_notice");
		is_secret = getBoolean("is_secret");
		user_id = getString("user_id");
		user_name = getString("user_name");
		nick_name = getString("nick_name");
		email_address = getString("email_address");
		ipaddress = getString("ipaddress");
		c_date = getLong("c_date");
		u_date = getLong("u_date");

		// All nested parsing shares one try block. A JSONException in, for example, the tags loop
		// skips the attach section but keeps the tags added so far, and the error is only printed.
		try {
			// isNull skips keys that are absent or hold JSON null, leaving the default object in
			// place.
			if(!mObject.isNull("link_document")) link_document = new CKLinkDocument(getJSONObject("link_document"));
			if(!mObject.isNull("template")) template = new AppBaseItem(getJSONObject("template"));
			if(!mObject.isNull("tags")) {
				JSONArray jsonArray = getJSONArray("tags");
				// Each array element becomes one CKTag in array order; an empty array leaves tags
				// empty.
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CKTag tag = new CKTag(jsonObject);
					tags.add(tag);
				}
			}
			if(!mObject.isNull("attach")) {
				JSONArray jsonArray = getJSONArray("attach");
				// Attachments follow the same pattern, with each element becoming a CKFileItem.
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CKFileItem ckFileItem = new CKFileItem(jsonObject);
					attach.add(ckFileItem);
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nested items print through their own toString methods.
	 */
	@Override
	public String toString() {
		return "CKDocument{" +
				"document_srl=" + document_srl +
				", category_srl=" + category_srl +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", link='" + link + '\'' +
				", read_count=" + read_count +
				", comment_count=" + comment_count +
				", like_count=" + like_count +
				", blame_count=" + blame_count +
				", file_count=" + file_count +
				", allow_comment=" + allow_comment +
				", is_notice=" + is_notice +
				", is_secret=" + is_secret +
				", user_id='" + user_id + '\'' +
				", user_name='" + user_name + '\'' +
				", nick_name='" + nick_name + '\'' +
				", email_address='" + email_address + '\'' +
				", ipaddress='" + ipaddress + '\'' +
				", c_date=" + c_date +
				", u_date=" + u_date +
				", link_document=" + link_document +
				", template=" + template +
				", tags=" + tags +
				", attach=" + attach +
				'}';
	}
}
