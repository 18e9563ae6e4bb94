// Stand-in for Firebase JobDispatcher's job parameters (not served by any registry): the app reads none of them.
package com.firebase.jobdispatcher;

public interface q {
}
