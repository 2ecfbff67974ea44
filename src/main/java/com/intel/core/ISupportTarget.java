package com.intel.core;

import com.intel.core.connection.Connection;
import com.intel.core.platform.IPlatform;

    /**
     * This interface is used by the {@link ConnectionManager} to identify if
     * objects, like plugins, examples and so on, can support a certain target
     * or target invironment.
     *
     */
    public interface ISupportTarget {
    	
        /**
         * This method should be used to identify whether a platform is supported or not.
         * @param platform which should be checked for supported.
         * @return true if the platform is supported otherwise false.
         */
        public boolean supports(IPlatform platform);
        
        /**
         * This method should be used to identify whether a connection is 
         * supported or not.
         * @param connection that should be checked.
         * @return true if the connection is supported otherwise false.
         */
        public boolean supports(Connection connection);
                
    }
