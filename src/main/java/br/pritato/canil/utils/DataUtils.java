package br.pritato.canil.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataUtils {

    /**
     * Never returns null; a missing or out-of-range date becomes the current moment.
     */
    public static Date corrigirDataSeInvalida(Date data) {
        if (data == null) {
            return new Date(); // se null, data atual
        }

        Calendar calData = Calendar.getInstance();
        calData.setTime(data);
        int anoDigitado = calData.get(Calendar.YEAR);

        // Both bounds are inclusive, and the year is read in the default time zone.
        if (anoDigitado < 1900 || anoDigitado > 2100) { // Ajuste se quiser limites diferentes
            return new Date(); // Ano inválido → usa data atual
        } else {
            return data; // Ano válido → mantém a data digitada
        }
    }

    /**
     * Example: animal "Rex Bob" and tutor "Ana" give REXBOB, then the date digits, then ANAX.
     */
    public static String gerarCodigoFicha(String nomeAnimal, Date dataHora, String nomeTutor) {

    // Evitar null
    if (nomeAnimal == null) nomeAnimal = "";
    if (nomeTutor == null) nomeTutor = "";
    if (dataHora == null) dataHora = new Date();

    // === 1ª Parte: nome animal (caixa alta e sem espaços)
    String animalPart = nomeAnimal.trim().toUpperCase().replaceAll("\\s+", "");

    // === 2ª Parte: data no formato ddMMyyyyHHmm
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm");
    // HH is the 24-hour clock; this part is 12 digits for four-digit years.
    String dataFormatada = sdf.format(dataHora);

    // === 3ª Parte: nome tutor (4 primeiras letras em caixa alta)
    String tutorPart = nomeTutor.trim().toUpperCase().replaceAll("\\s+", "");
    // The tutor part is always 4 characters, so an empty name gives XXXX.
    if (tutorPart.length() >= 4) {
        tutorPart = tutorPart.substring(0, 4);
    } else {
        // se tiver menos que 4, preenche com X
        tutorPart = (tutorPart + "XXXX").substring(0, 4);
    }

    // === Montagem final
    return animalPart + dataFormatada + tutorPart;
}

}
