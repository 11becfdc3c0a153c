/*
 * Keeps the one endpoint that every request posts to, and stores the login name and password in
 * the private "login" preferences file. The getters read them back and return an empty string when
 * nothing has been saved yet.
 */
package Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {



public static String URL=  "https://www.rewards-service.example/PartnersLogin/API/Auth.php";

    public static String Packages ="";


    public static void SetUserAndPassword(Context context, String Username, String password){
        SharedPreferences sharedPreferences =context.getSharedPreferences("login",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=sharedPreferences.edit();

        editor.putString("Username", Username);
        editor.putString("Password", password);
        // commit writes synchronously, so a getter called right after this sees the new values.
        editor.commit();

    }


    public static  String GetUserName(Context context){

        return context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("Username","");
    }

    public static  String GetPassword(Context context){

        return context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("Password","");
    }



}
