package com.elsaren.model.core;

import java.io.Serializable;

/**
 * Это серверная ошибка формата JS Agent'a.
 * Отсюда надо всегда проверять, что запрос прошел.
 */
public class BaseJsAgentResponse implements Serializable {

    /**
     * Zero means the request succeeded; any other errorCode is one of the codes below or another
     * server code.
     */
    public static final int OK = 0;

    /**
     * Дублирущийся nonce
     */
    public static final int ERR_DUPLICATE_RANDOM_VALUE = 3;
    /**
     * Неудачная аутентификация
     */
    public static final int ERR_AUTH = 5;

    /**
     * Некорректный номер счета
     */
    public static final int ERR_INVALID_CLIENT_ID = 7;

    /**
     * Неверный пароль
     */
    public static final int ERR_INVALID_PASSWORD = 8;

    /**
     * Превышен период действия информации о счете
     */
    public static final int ERR_INFO_NOT_AVAILABLE = 16;

    /**
     * Истёк период действия сессии с сервером.
     */
    public static final int ERR_INVALID_SESSION_ID = 17;


    /**
     * Исчерпаны попытки входа
     */
    public static final int ERR_TOO_MANY_LOGIN_ATTEMPTS = 14;


    /**
     * Codes need not be contiguous or ordered; new ones must not reuse an existing value.
     */
    public static final int ERR_TEMPORARILY_UNKNOWN = 200;

    private String result;

    /**
     * Defaults to OK (0) when the server response has no errorCode field.
     */
    private int errorCode;

    private String errorMessage;

    public String getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
