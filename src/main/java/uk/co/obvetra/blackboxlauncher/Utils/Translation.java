package uk.co.obvetra.blackboxlauncher.Utils;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import uk.co.obvetra.blackboxlauncher.ProgramPath;

public class Translation
{
	public static List<String> LanguageList;

	private static BufferedReader translationBr;
	private static List<String> Phrases;

	public static void Initialize(Activity activity)
	{
		// Load the current Language...
		LoadFile(ReadLanguageNameFromFile(), activity);

		// Find all the Dic files...
		BuildLanguageList(activity);
	}

	public static String ReadLanguageNameFromFile()
	{
        try
        {
            // Open the file...
            File file = new File(ProgramPath.GetRootDataFolder(), "Language.txt");

            // If the file exists...
            if (file.exists())
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                // Read the lines...
                String line = br.readLine();
                br.close();
                String lang = GetForeignLanguageString(line);

                // Return the native name of the language...
                return lang;
            }
        }
        catch (Exception x)
        {
        }

		// Write the language file...
		WriteLanguageSettingsFile("English");

		return "English";
	}

	public static void WriteLanguageSettingsFile(String language)
	{
        try
        {
            // Open/create the file...
            File file = new File(ProgramPath.GetRootDataFolder(), "Language.txt");

            // Save the language name to the file...
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(GetEnglishLanguageString(language));

            bw.flush();
            bw.close();
        }
        catch (Exception x)
        {
        }
	}

	private static String GetEnglishLanguageString(String language)
	{
        // Converts a native language name to its English name for storage...
        switch (language)
        {
            case "Deutsche":
                language = "German";
                break;
            case "Italiano":
                language = "Italian";
                break;
            case "Gaeilge":
                language = "Irish";
                break;
            case "English":
                break;
            case "عربى":
                language = "Arabic";
                break;
            case "Dansk":
                language = "Danish";
                break;
            case "Français":
                language = "French";
                break;
            case "български":
                language = "Bulgarian";
                break;
            case "Português":
                language = "Portuguese";
                break;
            default:
                break;
        }
        return language;
	}

	private static String GetForeignLanguageString(String language)
	{
        // Converts a stored English language name to its native name...
		switch (language)
		{
			case "English":
				break;
			case "Arabic":
				language = "عربى";
				break;
			case "Bulgarian":
				language = "български";
				break;
			case "Danish":
				language = "Dansk";
				break;
			case "French":
				language = "Français";
				break;
			case "German":
				language = "Deutsche";
				break;
			case "Irish":
				language = "Gaeilge";
				break;
			case "Italian":
				language = "Italiano";
				break;
            case "Portuguese":
                language = "Português";
                break;

			default:
				break;
		}
		return language;
	}

	public static void LoadFile(String language, Activity activity)
	{
		// Set English on defaults...
		if (language.equals(""))
		{
			language = "English";
		}

        // Add the extension...
        language += ".lng";

		try
		{
			// Try to open the file...
			Phrases = new ArrayList<>();
			translationBr = new BufferedReader(new InputStreamReader(activity.getAssets().open("Languages/" + language)));

			// Read in the phrases...
			String nextPhrase;
			while ((nextPhrase = translationBr.readLine()) != null)
			{
				Phrases.add(nextPhrase);
			}
			translationBr.close();
		}
		catch (Exception e)
		{
		}
	}

	public static String GetPhrase(int i)
	{
		if (Phrases != null)
		{
			// If the phrases are loaded get the positional string...
			if (i >= Phrases.size())
			{
				return "No Text";
			}
			else
			{
				return Phrases.get(i);
			}
		}
		else
		{
			return "No Text";
		}
	}

	private static void BuildLanguageList(Activity activity)
	{
		try
		{
			// List the files at the source...
			String allFiles[] = activity.getAssets().list("Languages");

			LanguageList = new ArrayList<>();

			// Add all files to the list...
			for (int i = 0; i < allFiles.length; i++)
			{
				if (allFiles[i].contains(".lng") && !allFiles[i].contains("Numbers.lng"))
				{
					LanguageList.add(allFiles[i].replace(".lng", ""));
				}
			}
		}
		catch (Exception e)
		{
		}
	}
}
