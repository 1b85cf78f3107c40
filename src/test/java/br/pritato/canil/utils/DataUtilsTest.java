/*
 * Unit tests for DataUtils date correction and sheet code generation, run without a Spring
 * context.
 */
package br.pritato.canil.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataUtilsTest {

	/**
	 * Builds a local-time Date with seconds and milliseconds cleared; mes is 1-based and converted
	 * for Calendar.
	 */
	private static Date data(int ano, int mes, int dia, int hora, int minuto) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(ano, mes - 1, dia, hora, minuto);
		return cal.getTime();
	}

	private static void assertAgora(Date data) {
		assertTrue(Math.abs(data.getTime() - System.currentTimeMillis()) < 5000);
	}

	@Test
	void corrigeAnosForaDoIntervaloEDataNula() {
		Date ano1900 = data(1900, 1, 1, 0, 0);
		Date ano2100 = data(2100, 12, 31, 23, 59);
		// Years 1900 and 2100 both come back as the same instance, so the range is inclusive at
		// both ends. One minute outside it, or null, becomes the current time.
		assertSame(ano1900, DataUtils.corrigirDataSeInvalida(ano1900));
		assertSame(ano2100, DataUtils.corrigirDataSeInvalida(ano2100));
		assertAgora(DataUtils.corrigirDataSeInvalida(data(1899, 12, 31, 23, 59)));
		assertAgora(DataUtils.corrigirDataSeInvalida(data(2101, 1, 1, 0, 0)));
		assertAgora(DataUtils.corrigirDataSeInvalida(null));
	}

	@Test
	void codigoJuntaAnimalDataETutor() {
		Date quando = data(2026, 3, 5, 14, 7);
		// The animal name is trimmed, stripped of spaces and upper-cased, then followed by
		// ddMMyyyyHHmm and the tutor's first four characters, padded with X when shorter. A null
		// name adds nothing, and a null tutor gives XXXX.
		assertEquals("REXBOB050320261407ANAX", DataUtils.gerarCodigoFicha(" Rex Bob ", quando, "Ana"));
		assertEquals("MEL050320261407MARI", DataUtils.gerarCodigoFicha("mel", quando, "Maria Silva"));
		assertEquals("050320261407XXXX", DataUtils.gerarCodigoFicha(null, quando, null));
	}
}
