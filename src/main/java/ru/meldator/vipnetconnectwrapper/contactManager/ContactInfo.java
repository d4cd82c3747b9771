package ru.meldator.vipnetconnectwrapper.contactManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    /**
     * Allows 512 per property type, doubled. For example, 8 property types give 8192.
     */
    public static final int MAX_SIZE = (PropertyType.values().length * 512) * 2;

    private Map<PropertyType, Object> values;

    public ContactInfo() {
        values = new HashMap<>();
    }

    /**
     * Copies only the map. The stored values are Strings, boxed numbers, Booleans and enums, so
     * the two objects share no mutable state.
     */
    public ContactInfo(ContactInfo contactInfo) {
        values = new HashMap<>(contactInfo.values);
    }

    /**
     * ID контакта
     * @return ID контакта
     */
    public long getId() {
        Long id = (Long) values.get(PropertyType.ID);
        // Returns -1 when ID was never set. setProperty also stores -1 for an empty value, so both
        // cases read the same.
        return id != null ? id : -1;
    }

    /**
     * ID контакта в сети ViPNet
     * @return ID контакта в сети ViPNet
     */
    public int getVipnetId() {
        Integer vipnetId = (Integer) values.get(PropertyType.VIPNET_ID);
        return vipnetId != null ? vipnetId : -1;
    }

    /**
     * Имя контакта
     * @return Имя контакта
     */
    public String getName() {
        return (String) values.get(PropertyType.CONTACT_NAME);
    }

    /**
     * Отображаемое пользователю имя контакта
     * @return Отображаемое имя контакта
     */
    public String getDisplayName() {
        String displayName = (String) values.get(PropertyType.DISPLAY_NAME);
        // Falls back to the contact name, which may itself be null.
        return displayName != null ? displayName : getName();
    }

    /**
     * Устанавливает отображаемое пользователю имя контакта
     * @param displayName отображаемое имя контакта
     */
    public void setDisplayName(String displayName) {
        values.put(PropertyType.DISPLAY_NAME, displayName);
    }

    /**
     * IP адрес контакта.
     * @return IP адрес контакта.
     */
    public String getIp() {
        return (String) values.get(PropertyType.IP);
    }

    /**
     * Версия программы ViPNet Connect, которая установлена на удаленной стороне.
     * @return Версия программы ViPNet Connect на удаленной стороне.
     */
    public String getAppVersion() {
        return (String) values.get(PropertyType.APP_VERSION);
    }

    public String getDomain() {
        return (String) values.get(PropertyType.DOMAIN);
    }

    /**
     * Возвращает закрепленность контакта
     * @return true - контакт закреплен, false - нет
     */
    public boolean isPinned() {
        Boolean pinned = (Boolean) values.get(PropertyType.PINNED);
        return pinned != null ? pinned : Boolean.FALSE;
    }

    /**
     * Возвращает статус присутствия контакта
     * @return статус присутствия контакта
     * @see ContactStatus
     */
    public ContactStatus getStatus() {
        return (ContactStatus) values.get(PropertyType.STATUS);
    }

    /**
     * Возвращает тип контакта, обзор возможных значений см. в {@link ContactType}
     * @return тип контакта, обзор возможных значений см. в {@link ContactType}
     */
    public ContactType getType() {
        return (ContactType) values.get(PropertyType.TYPE);
    }

    /**
     * Возвращает список возможностей пользователя VipnetConnect, отображаемый для удаленной стороны.
     * @return Возможности контакта и их значения или null, если список не задан.
     */
    public Map<Feature, String> getFeatureList () {
        // Parsed again on every call. Malformed JSON surfaces as an unchecked RuntimeException,
        // not as null.
        String featureList = (String) values.get(PropertyType.FEATURE_LIST);
        if (featureList != null) {
            try {
                return getFeatureList(featureList);
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
        return null;
    }

    /**
     * Аватар контакта
     * @return значение свойства аватара или null, если оно не задано
     */
    public String getAvatar() {
        return (String) values.get(PropertyType.AVATAR);
    }

    /**
     * Аватар в низком разрешении
     * @return значение свойства аватара в низком разрешении или null, если оно не задано
     */
    public String getAvatarPreview() {
        return (String) values.get(PropertyType.AVATAR_PREVIEW);
    }

    /**
     * Проверяет наличие свойства.
     * @param type Идентификатор запрашиваемого свойства.
     * @return true - если значение свойства установлено, иначе возвращает false.
     */
    public boolean hasProperty(PropertyType type) {
        // True even when the stored value is null, which the default branch of setProperty can
        // store.
        return values.containsKey(type);
    }

    /**
     * Возвращает значения запрашиваемого свойства.
     * @param type Идентификатор запрашиваемого свойства.
     * @return Значение свойства в формате строки или null, если свойство не задано.
     */
    public String getProperty (PropertyType type) {
        Object value = values.get(type);
        if (value instanceof String) {
            return (String)value;
        } else  if (value instanceof ContactStatus) {
            // Enums are written as decimal ordinals, matching the parsing in setProperty.
            return ""+((ContactStatus)value).ordinal();
        } else  if (value instanceof ContactType) {
            return ""+((ContactType)value).ordinal();
        } else  if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else  if (value instanceof Integer) {
            // Eight hex digits, so the value parses back with radix 16. For example, -1 becomes
            // ffffffff, which setProperty reads as 4294967295 and truncates back to -1.
            return String.format("%08x", (Integer)value);
        } else if (value != null) {
            // Long values such as ID land here and print in decimal.
            return value.toString();
        }
        return null;
    }

    /**
     * Converts the string form into the typed values the getters cast to. STATUS and TYPE take
     * decimal ordinals and throw when out of range; a null or empty value leaves them unchanged.
     */
    public void setProperty(PropertyType type, String value) {
        switch (type) {
            case ID:
                // ID is read as hex; null or empty stores -1.
                if (value != null && value.length() > 0) {
                    long id = Long.parseLong(value,16);
                    values.put(type, id);
                } else {
                    values.put(type, -1L);
                }
                break;
            case VIPNET_ID:
                if (value != null && value.length() > 0) {
                    // Parsed as a long first, so eight-digit values above Integer.MAX_VALUE, such
                    // as ffffffff, wrap into an int instead of throwing.
                    long id = Long.parseLong(value,16);
                    values.put(type, (int)id);
                } else {
                    values.put(type, -1);
                }
                break;
            case STATUS:
                if (value != null && value.length() > 0) {
                    int ordinal = Integer.parseInt(value);
                    values.put(type, ContactStatus.values()[ordinal]);
                }
                break;
            case PINNED:
                // Only exactly "1" or "0" changes the flag; any other value keeps the previous
                // one.
                if ("1".equals(value)) {
                    values.put(type, Boolean.TRUE);
                } else if ("0".equals(value)) {
                    values.put(type, Boolean.FALSE);
                }
                break;
            case TYPE:
                if (value != null && value.length() > 0) {
                    int ordinal = Integer.parseInt(value);
                    values.put(type, ContactType.values()[ordinal]);
                }
                break;
            default:
                values.put(type, value);
        }
    }

    /**
     * Accepts two shapes: a flat object mapping feature name to value, and a "feature_list" array
     * of objects. Unknown keys are skipped, and a later entry for the same feature overwrites an
     * earlier one.
     */
    static Map<ContactInfo.Feature, String> getFeatureList(String json) throws JSONException {
        Map<Feature, String> featureList = new HashMap<>();

        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Feature feature = ContactInfo.Feature.getByName(key);
            if (feature != null) {
                featureList.put(feature, jsonObject.getString(key));
                continue;
            }
            // вторая ветка - парсинг клиента виндовс
            if (key.equals("feature_list")) {
                // Each array entry carries a name and may also carry a version and a port_number.
                JSONArray jsonArray = jsonObject.getJSONArray("feature_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    parseWindowsConnectFeature(featureList, jsonArray.getJSONObject(i));
                }
            }
        }
        return featureList;
    }

    private static void parseWindowsConnectFeature(Map<Feature, String> featureList, JSONObject jsonFeature) throws JSONException {
        if (!jsonFeature.has("name")) {
            return;
        }
        Feature feature = ContactInfo.Feature.getByName(jsonFeature.getString("name"));
        if (feature == null) {
            return;
        }
        // A known feature without a version is not added, though a file transfer port is still
        // recorded.
        if (jsonFeature.has("version")) {
            featureList.put(feature, jsonFeature.getString("version"));
        }
        if (feature == Feature.FILE_TRANSFER) {
            if (jsonFeature.has("port_number")) {
                final int portNumber = jsonFeature.getInt("port_number");
                featureList.put(Feature.FILE_TRANSFER_PORT_NUMBER, Integer.toString(portNumber));
            }
        }
    }

    public enum Feature {
        CALL("call"),
        CHAT("chat"),
        FILE_TRANSFER("file_transfer"),
        /**
         * Also matched as a top-level key in the flat format.
         */
        FILE_TRANSFER_PORT_NUMBER("port_number"),
        GROUP_CHAT("group_chat");
        private final String name;
        Feature(String name) {
            this.name = name;
        }

        /**
         * Exact, case-sensitive match. Returns null when no feature has that name.
         */
        static Feature getByName(String name) {
            for (Feature feature : values()) {
                if (feature.name.equals(name)) {
                    return feature;
                }
            }
            return null;
        }
    }


}
