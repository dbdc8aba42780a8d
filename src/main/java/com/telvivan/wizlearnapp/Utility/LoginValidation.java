/*
 * Accepts a login reply only when it holds at least three items and the first is "True" in any
 * case; shorter lists, including empty ones, give false.
 */
package com.telvivan.wizlearnapp.Utility;

import java.util.ArrayList;

public class LoginValidation {


    public LoginValidation()
    {

    }

    public void Enter()
    {

    }

    public static boolean saveAndEnter(ArrayList<String> xmlArr_reply)
    {

        if((xmlArr_reply.size()>=3)&&(xmlArr_reply.get(0)).equalsIgnoreCase("True"))
        {

            return true;



        }
        else
        {
            return false;


        }
    }

}
