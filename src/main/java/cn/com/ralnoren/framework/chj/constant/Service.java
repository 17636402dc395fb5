/*
 * Serializable holder for one service's id, name, content and price, filled through setters and
 * passed whole inside an Intent.
 */
package cn.com.ralnoren.framework.chj.constant;

import java.io.Serializable;

/**
 * 机构的一项服务，经Intent传给服务列表页
 */
public class Service implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
