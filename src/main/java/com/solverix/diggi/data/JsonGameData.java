/*
 * Saves and loads game progress as JSON through libGDX, passing each string through the
 * AESEncryption helper. Writers serialise the object, encrypt the trimmed JSON and overwrite a
 * file under bin/ in local storage; readers run the same steps in reverse and deserialise into the
 * requested class. The two default-data readers first choose a folder for the platform. The helper
 * hands back its results through getters, so each method sets the key, calls encrypt or decrypt
 * and then reads the matching getter, in that order.
 */
package com.solverix.diggi.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

public class JsonGameData {

    /**
     * A single eagerly created instance; the class keeps no per-instance state.
     */
    public  static final JsonGameData instance = new JsonGameData();

    public static final String strPssword = "diggi_json_pa$$w0rd";


    public void writeGameDataToFile(GameData gameData) {
        Json json = new Json();

        FileHandle file = Gdx.files.local("bin/game_data");

        AESEncryption.setKey(strPssword);

        String strJson = json.toJson(gameData);

        AESEncryption.encrypt(strJson.trim());

        // With append set to false, each save replaces the whole previous file.
        file.writeString(AESEncryption.getEncryptedString(), false);
    }

    public GameData readGameDataFromFile(){

        Json json = new Json();

        FileHandle file = Gdx.files.local("bin/game_data");

        AESEncryption.setKey(strPssword);

        // readString throws if the file is missing, so a first run must either write the file
        // first or handle the failure.
        AESEncryption.decrypt(file.readString().trim());

        return json.fromJson(GameData.class, AESEncryption.getDecryptedString());
    }

    public void writeLevelsDataToFile(LevelsData levelData) {
        Json json = new Json();
        FileHandle file = Gdx.files.local("bin/levels_data");

        AESEncryption.setKey(strPssword);

        String strJson = json.toJson(levelData);

        AESEncryption.encrypt(strJson.trim());

        file.writeString(AESEncryption.getEncryptedString(), false);
    }

    public LevelsData readLevelsDataFromFile(){
        Json json = new Json();
        FileHandle file = Gdx.files.local("bin/levels_data");

        AESEncryption.setKey(strPssword);

        AESEncryption.decrypt(file.readString().trim());

        return json.fromJson(LevelsData.class, AESEncryption.getDecryptedString());
    }


    public DefaultLevelsData readDefaultLevelsDataFromFile(){

        Json json = new Json();

        String filePath;


        // Only Android differs and uses assets/bin/; iOS and every other platform resolve bin/.
        // Both are read from local storage.
        switch (Gdx.app.getType()){

            case Desktop:
                filePath = "bin/";
                break;

            case Android:
                filePath = "assets/bin/";
                break;

            case iOS:
                filePath = "bin/";
                break;

            default:
                filePath = "bin/";
                break;

        }

        FileHandle file = Gdx.files.local(filePath + "default_levels_data");


        AESEncryption.setKey(strPssword);

        AESEncryption.decrypt(file.readString().trim());

        return json.fromJson(DefaultLevelsData.class, AESEncryption.getDecryptedString());
    }


    private String getDataPath(){

        switch (Gdx.app.getType()){

            case Desktop:
                return "bin/";


            case Android:
                return "assets/bin/";


            case iOS:
                return  "data/bin/";

            default:
                return  "bin/";

        }

    }


    /**
     * Picks the folder as readDefaultLevelsDataFromFile does, but has no iOS case; iOS gets the
     * default bin/.
     */
    public DefaultGameData readDefaultGameDataFromFile(){
        Json json = new Json();

        String filePath;

        switch (Gdx.app.getType()){

            case Android:
                filePath = "assets/bin/";
                break;

            case Desktop:
                filePath = "bin/";
                break;

            default:
                filePath = "bin/";
                break;

        }

        FileHandle file = Gdx.files.local(filePath + "default_game_data");


        AESEncryption.setKey(strPssword);

        AESEncryption.decrypt(file.readString().trim());

        return json.fromJson(DefaultGameData.class, AESEncryption.getDecryptedString());
    }




}
