/*
 * Hands out request codes from a fixed pool, 1 to 10, marking each one taken; once all are taken,
 * it frees the pool and starts again at 1.
 */
package jp.torrevia.neptune.plugin.gcm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationIdManager
{
    /**
     * This initializer calls getInstance while the field is still null, so getInstance builds a
     * new object and the assignment stores it; later calls return that object.
     */
    private static NotificationIdManager instance = NotificationIdManager.getInstance();
    private Map<Integer, Boolean> idList = new HashMap<Integer, Boolean>();

    private NotificationIdManager()
    {
        for( int i=1; i<=10; i++){
            idList.put(i, true);
        }
    }


    public static synchronized NotificationIdManager getInstance()
    {
        if( instance == null) {
            return new NotificationIdManager();
        }
        else {
            return instance;
        }
    }



    /**
     * 自由に使えるIDを返す 全て使われている時は1を返す
     * @return ID
     */
    public int getId()
    {
        Integer reqCode = -1;
        Iterator<Map.Entry<Integer, Boolean>> entries = idList.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, Boolean> entry = entries.next();
            if( entry.getValue() == true ){
                reqCode = entry.getKey();
                idList.put(reqCode, false);
                break;
            }
        }

        // Example: after ten calls every entry is false, so the eleventh call frees codes 2 to 10,
        // keeps 1 taken and returns 1.
        if( reqCode == -1 ) {
            reqCode = 1;
            for (int i = 1; i <= 10; i++) {
                idList.put(i, true);
            }
            idList.put(1, false);
        }
        return reqCode;
    }
}
