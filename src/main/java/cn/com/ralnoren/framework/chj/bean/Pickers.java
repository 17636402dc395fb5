/*
 * Immutable pair of the text a picker shows and the id that goes with that choice.
 */
package cn.com.ralnoren.framework.chj.bean;

/**
 * 选择器的一项：显示的内容和对应的id
 */
public class Pickers {
	private String showConetnt;
	private String showId;

	public Pickers(String showConetnt, String showId) {
		this.showConetnt = showConetnt;
		this.showId = showId;
	}

	public String getShowConetnt() {
		return showConetnt;
	}

	public String getShowId() {
		return showId;
	}
}
