/*
 * Models one uploaded file, read from JSON: its URL, file number, original name, comment, height,
 * width, MIME type and size.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKFileItem extends AppBaseItem {
	public String file_url = "";                    //!업로드된 이미지 url
	public long file_srl = 0;               //!파일번호
	public String orig_name = "";                   //!원 파일명
	public String file_comment = "";                //!파일 설명
	/**
	 * height and width start at 1 rather than 0, so for an item built with the no-argument
	 * constructor width divided by height gives 1/1 instead of dividing by zero.
	 */
	public long height = 1;                //!높이
	public long width = 1;                 //!넓이
	public String mime_type = "";                   //!MIME TYPE
	public long file_size = 0;            //!파일사이즈

	public CKFileItem() {
	}

	public CKFileItem(JSONObject mJSONObj) {
		super(mJSONObj);


		file_url = getString("file_url");
		file_srl = getLong("file_srl");
		orig_name = getString("orig_name");
		file_comment = getString("file_comment");
		// The JSON constructor replaces these defaults with whatever getLong returns.
		height = getLong("height");
		width = getLong("width");
		mime_type = getString("mime_type");
		file_size = getLong("file_size");
	}

	@Override
	public String toString() {
		return "CKFileItem{" +
				"file_url='" + file_url + '\'' +
				", file_srl=" + file_srl +
				", orig_name='" + orig_name + '\'' +
				", file_comment='" + file_comment + '\'' +
				", height=" + height +
				", width=" + width +
				", mime_type='" + mime_type + '\'' +
				", file_size=" + file_size +
				'}';
	}
}
