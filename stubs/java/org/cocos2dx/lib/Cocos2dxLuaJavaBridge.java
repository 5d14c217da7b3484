// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (calls into the game's Lua).
// There is no Lua engine here: each call is kept, in order, for a run or a test to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final List<String[]> sCalls = new ArrayList<String[]>();

    /**
     * Keeps {luaFunctionName, value}; returns 0 (LUA_OK).
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        synchronized (sCalls) {
            sCalls.add(new String[]{luaFunctionName, value});
        }
        return 0;
    }

    /**
     * The calls so far, oldest first, each as {luaFunctionName, value}.
     */
    public static List<String[]> getCalls() {
        synchronized (sCalls) {
            return new ArrayList<String[]>(sCalls);
        }
    }
}
