package ru.talvinor.tests.net.protocol.ccis;

import ru.talvinor.tests.io.CapacityUnit;

public class CCISHelper {

    public static String createFileSystemCCISURL(String path, int capacity, CapacityUnit unit){
        return createURL(CCISURLConnection.PROTOCOL, CCISURLConnection.MODE_FILESYSTEM, path, capacity, unit);
    }

    public static String createClassPathCCISURL(String path, int capacity, CapacityUnit unit){
        return createURL(CCISURLConnection.PROTOCOL, CCISURLConnection.MODE_CLASSPATH, path, capacity, unit);
    }

    private static String createURL(String protocol, String mode, String path, int capacity, CapacityUnit unit){
        return new StringBuilder(protocol)
                .append("://").append(mode).append("/").append(path).append("?")
                .append(capacity).append(unit.getSymbol()).toString();
    }

}
