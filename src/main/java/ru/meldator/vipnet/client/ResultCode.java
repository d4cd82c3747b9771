package ru.meldator.vipnet.client;

/**
 * Коды ошибок.
 */
public enum ResultCode
{
    /** Операция завершена успешно */ SUCCESS,
    /** Неизвестная ошибка */ UNKNOWN,
    /** Подготовка ключей для узла уже была выполнена */ KEYS_ALREADY_INSTALLED,
    /** Ключи для узла не загружены */ KEYS_NOT_INSTALLED,
    /** Неизвестная ошибка загрузки ключей */ KEYS_INSTALLATION_FAILED,
    /** Не удается найти узел с указанным идентификатором */ NODE_NOT_FOUND,
    /** Вызов API не ответил за отведенное время */ TIMEOUT,
    /** Операция прервана */ INTERRUPTED,
    /** Не удалось зашифровать данные */ ENCRYPT_ERROR,
    /** Не удалось дешифровать данные */ DECRYPT_ERROR,
    /** Функция шифрования недоступна */ CRYPT_UNAVAILABLE,
    /** Слишком маленький размер буфера назначения, передаваемого в API */ BUFFER_TOO_SMALL,
    /** Слишком большой размер буфера назначения, передаваемого в API */ BUFFER_TOO_LARGE,
    /** Ошибка аутентификации в VipNet Client */ BAD_PASSWORD,
    /** Пользователь VipNet Client не найден */ USER_NOT_FOUND,
    /** VipNet Client заблокирован */ APP_LOCKED;



    /**
     * Constants are sent across Parcels by name (see RpcResult), so renaming one breaks the
     * exchange with peers. Reordering them does not.
     */
    private static final int NATIVE_SUCCESS       = 0;
    private static final int NATIVE_BUFFER_TOO_SMALL = 0x000A0001;
    private static final int NATIVE_BUFFER_IS_NULLPTR = 0x000A0002;
    private static final int NATIVE_ENCRYPT_ERROR = 0x000A0003;
    private static final int NATIVE_DECRYPT_ERROR = 0x000A0004;
    private static final int NATIVE_KEY_NOT_FOUND_ERROR = 0x000A0005;
    private static final int NATIVE_BUFFER_TOO_LARGE = 0x000A0006;
    private static final int NATIVE_NOT_AVAILABLE = 0x000A000A;

    /**
     * Получить код ошибки из кода, возвращаемого нативным API.
     */
    static public ResultCode from(int errorCode)
    {
        // Any native code without a case below, including negatives, yields UNKNOWN rather than an
        // exception.
        ResultCode result = UNKNOWN;

        switch (errorCode)
        {
            case NATIVE_SUCCESS:
                result = SUCCESS;
                break;
            case NATIVE_BUFFER_TOO_SMALL:
                result = BUFFER_TOO_SMALL;
                break;
            case NATIVE_ENCRYPT_ERROR:
                result = ENCRYPT_ERROR;
                break;
            case NATIVE_DECRYPT_ERROR:
                result = DECRYPT_ERROR;
                break;
            // A missing key is reported as NODE_NOT_FOUND, not as a separate code.
            case NATIVE_KEY_NOT_FOUND_ERROR:
                result = NODE_NOT_FOUND;
                break;
            case NATIVE_BUFFER_TOO_LARGE:
                result = BUFFER_TOO_LARGE;
                break;
            // The native "not available" code becomes CRYPT_UNAVAILABLE.
            case NATIVE_NOT_AVAILABLE:
                result = CRYPT_UNAVAILABLE;
                break;
        }

        return result;
    }
}
