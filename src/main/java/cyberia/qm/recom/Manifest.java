/*
 * Holds the name string of the app's custom push-message permission.
 */
package cyberia.qm.recom;

public final class Manifest {
    
    public static final class permission {
    	//定义用户权限定义
    	public static final String JPUSH_MESSAGE="cyberia.qm.recom.permission.JPUSH_MESSAGE";
    }
    
}
