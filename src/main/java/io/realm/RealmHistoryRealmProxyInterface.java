package io.realm;

public interface RealmHistoryRealmProxyInterface {
    public int realmGet$requestId();
    public void realmSet$requestId(int value);
    public String realmGet$requestType();
    public void realmSet$requestType(String value);
    public String realmGet$httpMethod();
    public void realmSet$httpMethod(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$headers();
    public void realmSet$headers(String value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$bodyType();
    public void realmSet$bodyType(String value);
    /**
     * Only history entries carry a date. It is display text ("dd MMM yyyy h:mm a"), which doesn't
     * sort by time, so history is ordered by its increasing requestId instead.
     */
    public String realmGet$date();
    public void realmSet$date(String value);
}
