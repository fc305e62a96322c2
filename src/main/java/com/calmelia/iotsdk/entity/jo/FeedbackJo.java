/*
 * Holds feedback content, title and category strings, with category defaulting to "1"; getId
 * returns null.
 */
package com.calmelia.iotsdk.entity.jo;

import com.calmelia.iotsdk.entity.po.IBasePo;

public class FeedbackJo implements IBaseJo, IBasePo {
	/**
	 * {"content":"Feedback Content 中华人民共和国 ABCEFG","title":"APP Title"
	 * ,"category":"1"}
	 */
	public String content;
	public String title;
	public String category = "1";

	@Override
	public String getId() {
		return null;
	}
}
