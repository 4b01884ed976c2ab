/*
 * Wraps Spring's StopWatch so that timing runs only when TRACE logging is enabled for this class;
 * otherwise each method does nothing. Calls go start, stop and then prettyPrint. The Spring watch
 * rejects a second start without a stop in between.
 */
package com.dortedex.announcement.service.api.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatch {

	private static final Logger log = LoggerFactory.getLogger(StopWatch.class);	
	/**
	 * Null unless trace logging was enabled when the instance was built.
	 */
	private org.springframework.util.StopWatch stopWatch;
	
	public StopWatch(String title) {
		if (log.isTraceEnabled()) {
			stopWatch = new org.springframework.util.StopWatch(title);
		}
    }
	
	public static StopWatch newStopWatch(String title) {
		return new StopWatch(title);
	}	
	
    public void start(String taskDescription) {
        if(log.isTraceEnabled()) {
        	stopWatch.start(taskDescription);
        }
    }

    public void stop() {
        if(log.isTraceEnabled()) {
        	stopWatch.stop();
        }     
    }

    public void prettyPrint() {
        if(log.isTraceEnabled()) {
            // Logs the per-task timing table built by Spring's StopWatch at trace level.
            log.trace(stopWatch.prettyPrint()); 
        }
    }	
}
