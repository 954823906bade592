// Stand-in for the Umeng update SDK (not served by any registry): the description of an available update.
package com.umeng.update;

public class UpdateResponse {
}
