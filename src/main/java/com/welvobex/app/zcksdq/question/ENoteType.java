/*
 * Maps a question's note state to and from a stored integer: 0 is unknown, 1 none, 2 like and 3
 * note.
 */
package com.welvobex.app.zcksdq.question;

public enum ENoteType {
    UnKnow,
    None,
    Like,
    Note,
    ;
    public static ENoteType fromRawValue(int rawValue) {
        // Any other integer, such as 4 or -1, maps to UnKnow.
        switch (rawValue) {
            case 1: return  None;
            case 2: return Like;
            case 3: return Note;
            default: return UnKnow;
        }
    }
    
   public int rawValue() {
        switch (this) {
            case None:     return 1;
            case Like:      return 2;
            case Note:      return 3;
            case UnKnow:
            default:
                return 0;
        }
    }
}
