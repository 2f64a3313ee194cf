/*
 * Unchecked exception that names a licensed function that is not enabled, plus a flag telling
 * whether the message shown should include registration instructions.
 */
package com.fr.general;

/**
 * 使用了许可证没有开放的功能
 */
public class RegistEditionException extends RuntimeException {

    private VT4FR.FUNC func;
    private boolean showRegist;

    public RegistEditionException(VT4FR.FUNC func) {
        // Defaults to showing the registration hint.
        this(func, true);
    }

    /**
     * @param func       没有开放的功能
     * @param showRegist 提示中是否带上注册的说明
     */
    public RegistEditionException(VT4FR.FUNC func, boolean showRegist) {
        // The message is the localized text followed by the function's name as returned by
        // FUNC.toString.
        super(Inter.getLocText("Function-Not_Registered") + ": " + func);
        this.func = func;
        this.showRegist = showRegist;
    }

    public VT4FR.FUNC getFunc() {
        return func;
    }

    public boolean isShowRegist() {
        return showRegist;
    }
}
