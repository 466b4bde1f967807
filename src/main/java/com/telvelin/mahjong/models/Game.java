/*
 * Plain holder for one game's fields, each a string that starts empty instead of null.
 */
package com.telvelin.mahjong.models;

public class Game {
    public String id        = "";
    public String type      = "";
    public String name      = "";
    public String thumb     = "";
    public String url       = "";
    public String score     = "";
}
