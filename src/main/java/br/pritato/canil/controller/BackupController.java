/*
 * Controls downloading and replacing the database file canil.db, behind a per-session flag.
 * validarSenha sets the session attribute autorizadoBackup when the password matches the stored
 * administrator hash or a configured extra password. exibirPaginaBackup, exportarBanco,
 * importarBanco and fecharAplicacao all read that same flag before they act. An import overwrites
 * the file through a temporary copy, then stops the JVM from a background thread after a delay.
 */
package br.pritato.canil.controller;

import br.pritato.canil.model.Administrador;
import br.pritato.canil.repository.AdministradorRepository;

import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/backup")
public class BackupController {

	@Autowired
	private PasswordEncoder passwordEncoder; // Injetar o PasswordEncoder
	/**
	 * A relative path, so it resolves against the process working directory; export and import
	 * both use it.
	 */
	private static final String DB_PATH = "canil.db";
	@Autowired
	private AdministradorRepository administradorRepository;
	/**
	 * When the property is absent the field is null, and String.equals(null) is false, so only the
	 * stored hash can authorize.
	 */
	@Value("${admin.senha.extra:#{null}}")
	private String senhaExtraDev;

	@GetMapping("/senha")
	public String mostrarTelaSenha() {
		return "backup-senha"; // Nome do arquivo JSP ou HTML
	}

	@PostMapping("/validar")
	public String validarSenha(@RequestParam("senha") String senha, HttpSession session,
			RedirectAttributes redirectAttributes) {
		// Finds the administrator by the fixed name that AdministradorController's first-access
		// form saves.
		Optional<Administrador> adminOpt = administradorRepository.findByNome("novoAdministrador");

		if (adminOpt.isPresent()) {
			String senhaAdmin = adminOpt.get().getSenha();
			// matches hashes the raw input and compares it with the stored encoded value; the
			// stored hash is never decoded.
			if (passwordEncoder.matches(senha, senhaAdmin) || senha.equals(senhaExtraDev)) {
				// The flag lasts for the HTTP session, so one successful check authorizes every
				// later backup request in that session.
				session.setAttribute("autorizadoBackup", true);
				return "redirect:/backup";
			}
		} else {
			// Caso ainda não haja admin salvo no banco, permite login via senha extra
			if (senha.equals(senhaExtraDev)) {
				session.setAttribute("autorizadoBackup", true);
				return "redirect:/backup";
			}
		}

		// A flash attribute survives only the redirect that follows.
		redirectAttributes.addFlashAttribute("erro", "Senha incorreta.");
		return "redirect:/backup/senha";
	}

	@GetMapping
	public String exibirPaginaBackup(HttpSession session, RedirectAttributes redirect) {
		// The attribute is null for sessions that never passed validarSenha; the null check before
		// unboxing avoids a NullPointerException.
		Boolean autorizado = (Boolean) session.getAttribute("autorizadoBackup");

		if (autorizado != null && autorizado) {
			return "backup";
		} else {
			return "redirect:/backup/senha";
		}
	}

	@GetMapping("/exportar")
	public ResponseEntity<Resource> exportarBanco(HttpSession session) {

		if (!isAutorizado(session)) {
			// Returns a bare 401 instead of a redirect, because this endpoint returns a file body,
			// not a view name.
			return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
		}

		File dbFile = new File(DB_PATH);

		// Returns 404 if the file is not in the working directory.
		if (!dbFile.exists()) {
			return ResponseEntity.notFound().build();
		}

		FileSystemResource resource = new FileSystemResource(dbFile);

		// The length is read from the file at this moment; the browser saves it as
		// canil_backup.db.
		return ResponseEntity.ok()
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"canil_backup.db\"")
				.contentLength(dbFile.length()).contentType(MediaType.APPLICATION_OCTET_STREAM).body(resource);
	}

	@PostMapping("/importar")
	public String importarBanco(@RequestParam("arquivo") MultipartFile arquivo, HttpSession session,
			RedirectAttributes redirectAttributes) {

		if (!isAutorizado(session)) {
			redirectAttributes.addFlashAttribute("popup", "Acesso não autorizado.");
			return "redirect:/backup/senha";
		}

		try {
			// Only the suffix of the client-supplied file name is checked.
			if (!arquivo.getOriginalFilename().endsWith(".db")) {
				redirectAttributes.addFlashAttribute("popup", "Arquivo inválido. Apenas arquivos .db são permitidos.");
				return "redirect:/backup";
			}

			// The upload is copied to a separate file first, so canil.db is replaced only after
			// the whole upload is written; a failed copy leaves it as it was.
			Path tempPath = Path.of("novo_canil.db");
			Files.copy(arquivo.getInputStream(), tempPath, StandardCopyOption.REPLACE_EXISTING);
			// REPLACE_EXISTING overwrites the current database with the uploaded one.
			Files.move(tempPath, Path.of(DB_PATH), StandardCopyOption.REPLACE_EXISTING);

			redirectAttributes.addFlashAttribute("popup", "Banco importado com sucesso! O sistema será reiniciado.");

			// Fecha em outra thread após um delay
			new Thread(() -> {
				try {
					// The 2 s delay lets the redirect response reach the browser before
					// System.exit(0) stops the JVM.
					Thread.sleep(2000); // espera 2 segundos
					System.exit(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}).start();

		} catch (IOException e) {
			// On IOException no exit is scheduled here, but the method still redirects to the
			// close page.
			redirectAttributes.addFlashAttribute("popup", "Erro ao importar banco: " + e.getMessage());
		}

		// Success and failure both go to /backup/fechar, which schedules its own exit for an
		// authorized session.
		return "redirect:/backup/fechar";
	}

	/**
	 * The same check as exibirPaginaBackup, shared by the export and import endpoints.
	 */
	private boolean isAutorizado(HttpSession session) {
		Boolean autorizado = (Boolean) session.getAttribute("autorizadoBackup");
		return autorizado != null && autorizado;
	}

	@GetMapping("/fechar")
	public String fecharAplicacao(HttpSession session) {
		Boolean autorizado = (Boolean) session.getAttribute("autorizadoBackup");

		if (autorizado != null && autorizado) {
			// Fecha o sistema após 4 segundos (tempo para o usuário ler a mensagem)
			new Thread(() -> {
				try {
					// Waits 4 s, about twice the import delay, before exiting.
					Thread.sleep(4000);
					System.exit(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}).start();
		}

		return "fechar"; // fechar.html
	}

}
