/*
 * Holds the reference a post carries to another post, made of the linked post's number and its
 * category number, read from JSON by the second constructor.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKLinkDocument extends AppBaseItem {
	public long link_srl = 0;           //!원 게시물 일련번호
	public long category_srl = 0;       //!카테고리 시퀀스

	public CKLinkDocument() {
	}

	public CKLinkDocument(JSONObject mJSONObj) {
		super(mJSONObj);


		link_srl = getLong("link_srl");
		category_srl = getLong("category_srl");
	}

	@Override
	public String toString() {
		return "CKLinkDocument{" +
				"link_srl=" + link_srl +
				", category_srl=" + category_srl +
				'}';
	}
}
