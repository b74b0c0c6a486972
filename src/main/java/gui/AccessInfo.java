package gui;

/**
 * simple class for storing acess info
 */
public class AccessInfo{

	/**
	 * The URLString of this connection.
	 */
	public String url;
	public String host;
	public int port;
	
	public AccessInfo(String url,String host,int port){
		this.url = url;
		this.host = host;
		this.port = port;
	}
	
	/**
	 * A non-null url wins; host and port are shown only without one.
	 */
	public String toString(){
		if(url != null){
			return "AccessInfo[" +  url + "]";  
		}else{
			return "AccessInfo[" +  host +	":" +	port + "]";  
		}
	}
}
