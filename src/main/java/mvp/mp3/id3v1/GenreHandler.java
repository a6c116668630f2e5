package mvp.mp3.id3v1;

/**
 * Translates between the one-byte ID3v1 genre number and the genre name. Numbers 0 to 79 are the
 * genres of the ID3v1 standard, 80 to 147 the Winamp extensions. 255 (0xFF) means no genre.
 */
public class GenreHandler {

  /**
   * Genre names indexed by their ID3v1 number.
   */
  public static String[] genres = {
    // 0 - 79: ID3v1 standard
    "Blues", "Classic Rock", "Country", "Dance", "Disco",                         //   0
    "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",                                 //   5
    "New Age", "Oldies", "Other", "Pop", "R&B",                                   //  10
    "Rap", "Reggae", "Rock", "Techno", "Industrial",                              //  15
    "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack",                  //  20
    "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",                   //  25
    "Fusion", "Trance", "Classical", "Instrumental", "Acid",                      //  30
    "House", "Game", "Sound Clip", "Gospel", "Noise",                             //  35
    "AlternRock", "Bass", "Soul", "Punk", "Space",                                //  40
    "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",    //  45
    "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance",       //  50
    "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",                        //  55
    "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American",           //  60
    "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",                    //  65
    "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz",                       //  70
    "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock",                      //  75
    // 80 - 147: Winamp extensions
    "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion",                 //  80
    "Bebob", "Latin", "Revival", "Celtic", "Bluegrass",                           //  85
    "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock", //  90
    "Slow Rock", "Big Band", "Chorus", "Easy Listening", "Acoustic",              //  95
    "Humour", "Speech", "Chanson", "Opera", "Chamber Music",                      // 100
    "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove",                  // 105
    "Satire", "Slow Jam", "Club", "Tango", "Samba",                               // 110
    "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle",           // 115
    "Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House",                  // 120
    "Dance Hall", "Goa", "Drum & Bass", "Club-House", "Hardcore",                 // 125
    "Terror", "Indie", "BritPop", "Negerpunk", "Polsk Punk",                      // 130
    "Beat", "Christian Gangsta Rap", "Heavy Metal", "Black Metal", "Crossover",   // 135
    "Contemporary Christian", "Christian Rock", "Merengue", "Salsa", "Thrash Metal", // 140
    "Anime", "JPop", "Synthpop"                                                   // 145
  };

  /**
   * Returns the name of the genre with this number, or an empty string for 255 (no genre) and
   * for any number outside the list, including the -1 of a failed read.
   */
  public static String getGenreAt(int index) {
    if (index < 0 || index >= genres.length)
      return new String();
    else
      return genres[index];
  }

  /**
   * Returns the number of the genre with this name, ignoring case and surrounding spaces, or 255
   * (0xFF) for null, an empty name or a name that is not in the list.
   */
  public static int getGenreIndex(String genre) {
    if (genre == null)
      return 0xFF;
    genre = genre.trim();
    for (int i = 0; i < genres.length; i++)
      if (genres[i].equalsIgnoreCase(genre))
        return i;
    return 0xFF;
  }
}
