// Stand-in for the Baidu location SDK (not served by any registry): the app only declares a field of this type.
package com.baidu.location;

public class LocationClient {
}
