/*
 * Singleton whose getSelling passes the whole string to ChineseToEnglish.getPingYin and returns
 * that result unchanged.
 */
package com.welnetro.doctor.ui.contact.wight;

/**
 * 汉字转拼音，单例；转换本身由 {@link ChineseToEnglish} 完成
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把一个句子转成拼音，例如 "李四" 得到 "lisi"
	 */
	public String getSelling(String chs) {
		return ChineseToEnglish.getPingYin(chs);
	}
}
