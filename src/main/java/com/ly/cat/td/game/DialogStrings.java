/*
 * Supplies a fixed array of dialog strings that callers read by position, so their order matters.
 */
package com.ly.cat.td.game;

public final class DialogStrings{
    // 退出确认对话框: 标题, 内容, 确定按钮, 返回按钮
    public static final String[] dialogTexts = {
        "\u63d0\u793a",
        "\u786e\u5b9a\u9000\u51fa\u6e38\u620f?",
        "\u786e\u5b9a",
        "\u8fd4\u56de"
    };
}
