/*
 * Handles internal clinical records, in the same flow as the external-record controller but keyed
 * on the tutor field. The entry form gets the full employee list; saving checks binding errors,
 * looks up the chosen employee, and checks that employee's password against the stored hash. It
 * then corrects the date, stamps the server time, and builds the code from the animal data, that
 * time and the tutor before saving. The list, detail and JSON search endpoints only read the saved
 * records.
 */
package br.pritato.canil.controller;

import br.pritato.canil.model.FichaClinicaInterna;
import br.pritato.canil.model.Funcionario;
import br.pritato.canil.repository.FichaClinicaInternaRepository;
import br.pritato.canil.repository.FuncionarioRepository;
import br.pritato.canil.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/fichas-internas")
public class FichaClinicaInternaController {

	@Autowired
	private FichaClinicaInternaRepository fichaClinicaInternaRepository;
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
	private FuncionarioRepository funcionarioRepository;

	@GetMapping("/nova")
	public String exibirFormulario(Model model) {
	    model.addAttribute("fichaClinicaInterna", new FichaClinicaInterna());
	    // The template needs this list under "responsaveis"; every path that renders the form adds
	    // it again.
	    model.addAttribute("responsaveis", funcionarioRepository.findAll()); // pega todos os funcionários
	    return "ficha-interna";
	}

	@PostMapping("/salvar")
	public String salvarFichaClinicaInterna(@ModelAttribute FichaClinicaInterna fichaClinicaInterna,
	                                        BindingResult bindingResult,
	                                        @RequestParam("responsavel") Long responsavelId,
	                                        @RequestParam("senhaResponsavel") String senhaResponsavel,
	                                        RedirectAttributes redirectAttributes,
	                                        Model model) {
	    // With binding errors the form is rendered directly, keeping the bound object and its
	    // errors, so the employee list is added again.
	    if (bindingResult.hasErrors()) {
	        model.addAttribute("responsaveis", funcionarioRepository.findAll());
	        return "ficha-interna";
	    }

	    // An unknown id throws IllegalArgumentException instead of re-rendering the form.
	    Funcionario responsavel = funcionarioRepository.findById(responsavelId)
	        .orElseThrow(() -> new IllegalArgumentException("Funcionário inválido"));

	    // matches checks the raw input against the employee's stored hash; on a mismatch the
	    // entered data stays in the re-rendered form.
	    if (!passwordEncoder.matches(senhaResponsavel, responsavel.getSenha())) {
	        model.addAttribute("responsaveis", funcionarioRepository.findAll());
	        model.addAttribute("erroSenha", "Senha incorreta para o responsável.");
	        return "ficha-interna";
	    }

	    fichaClinicaInterna.setResponsavel(responsavel);
	    // The submitted date goes through DataUtils.corrigirDataSeInvalida, and the result
	    // replaces it before the save.
	    fichaClinicaInterna.setData(DataUtils.corrigirDataSeInvalida(fichaClinicaInterna.getData()));
	    // Must come before gerarCodigoFicha, which reads getHora(); for a new form it would
	    // otherwise read null.
	    fichaClinicaInterna.setHora(new Date());

	    String codigoGerado = DataUtils.gerarCodigoFicha(
	        fichaClinicaInterna.getDadosAnimal(),
	        fichaClinicaInterna.getHora(),
	        fichaClinicaInterna.getTutor()
	    );
	    fichaClinicaInterna.setCodigo(codigoGerado);

	    fichaClinicaInternaRepository.save(fichaClinicaInterna);
	    // The flash message is kept only for the redirect to the list page.
	    redirectAttributes.addFlashAttribute("mensagem", "Ficha Clínica Interna salva com sucesso.");

	    return "redirect:/fichas-internas";
	}

	@GetMapping
	public String listarFichasInternas(Model model) {
		model.addAttribute("fichasInternas", fichaClinicaInternaRepository.findAll());
		return "lista_fichas_internas"; // Nome do template Thymeleaf
	}

	@GetMapping("/{id}")
	public String visualizarDetalhes(@PathVariable("id") Long id, Model model) {
		// A missing id throws IllegalArgumentException.
		FichaClinicaInterna ficha = fichaClinicaInternaRepository.findById(id)
				.orElseThrow(() -> new IllegalArgumentException("Ficha não encontrada com ID: " + id));

		model.addAttribute("ficha", ficha);

		return "detalhes_ficha_interna"; // Nome do arquivo de template Thymeleaf
	}

	@GetMapping("/buscar")
    @ResponseBody
    public List<Map<String, String>> buscarPorTutor(@RequestParam("tutor") String tutor) {
        List<FichaClinicaInterna> fichas;

        // Null, empty or whitespace-only input returns every record; otherwise it does a
        // case-insensitive substring match on the tutor.
        if (tutor != null && !tutor.trim().isEmpty()) {
            fichas = fichaClinicaInternaRepository.findByTutorContainingIgnoreCase(tutor);
        } else {
            fichas = fichaClinicaInternaRepository.findAll();
        }

        // Mapeia para JSON simples
        return fichas.stream()
            .map(f -> {
                Map<String, String> fichaMap = new HashMap<>();
                // Saved rows always have an id; it is sent as a string so every map value is a
                // String.
                fichaMap.put("id", f.getId().toString());
                // The key here is "responsavel", while the external search uses "responsavelNome";
                // an empty string stands for no employee.
                fichaMap.put("responsavel", f.getResponsavel() != null ? f.getResponsavel().getNome() : "");
                fichaMap.put("tutor", f.getTutor());
                fichaMap.put("dadosAnimal", f.getDadosAnimal());
                fichaMap.put("codigo", f.getCodigo());
                // The format is dd/MM/yyyy, unlike the external search's yyyy-MM-dd; a new
                // formatter per row avoids sharing the non-thread-safe SimpleDateFormat.
                fichaMap.put("data", f.getData() != null ? new SimpleDateFormat("dd/MM/yyyy").format(f.getData()) : "");
                return fichaMap;
            })
            .toList();
    }

}
