/*
 * Drives the I/O page, where device variables are read and written over a serial link through
 * MpSerialService. Each POST handler builds a read or write DTO that carries the service's
 * selected device id and a variable code. It sends the DTO on the service's selected comm port and
 * copies the reply into the bound form object. It then returns a view fragment selector, so only
 * that part of the page is re-rendered. An ERROR reply, a missing acknowledgement or a thrown
 * exception becomes an object-level error on the BindingResult, and an exception also sets a
 * "timeout" model flag. The selected port and id held by the service are the state shared by every
 * handler, and GET /io redirects home when no port has been chosen.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ANALOG_INPUT_1_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ANALOG_INPUT_2_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ANALOG_INPUT_3_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ANALOG_INPUT_4_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_AUX_INPUTS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_DIGITAL_OUTPUTS_OFF_VALUE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_DIGITAL_OUTPUTS_ON_VALUE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_DIGITAL_OUTPUTS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_1_POSITION_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_1_RANGE_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_1_SPEED_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_2_POSITION_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_2_RANGE_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_ENCODER_2_SPEED_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.IO_LIMIT_SWITCH_INPUTS_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.formdata.MpAnalogInputFormData;
import com.allatra.java.automationsystem.formdata.MpAuxInputsFormData;
import com.allatra.java.automationsystem.formdata.MpDigitalOutputsFormData;
import com.allatra.java.automationsystem.formdata.MpLimitSwitchInputsFormData;
import com.allatra.java.automationsystem.formdata.MpPositionFormData;
import com.allatra.java.automationsystem.formdata.MpRangeFormData;
import com.allatra.java.automationsystem.formdata.MpSpeedFormData;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import jakarta.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class MpIoController {

	/**
	 * Serves as both the model attribute name and the substring looked for in exception messages,
	 * so one constant ties the flag to its test.
	 */
	private static final String TIMEOUT="timeout";
	private static final String SUCCESS="success";
	/**
	 * Prefixes an exception's message to build the error text shown in the fragment.
	 */
	private static final String EXCEPTION="Exception: ";
	/**
	 * Prefixes the device's error code, taken from an ERROR or non-acknowledged reply.
	 */
	private static final String ERROR_CODE="Error code ";
	/**
	 * Each selector names the template "fragments/io/fragments" and one fragment inside it; a
	 * handler returns it to render just that block.
	 */
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER2_SPEED="fragments/io/fragments :: encoder2Speed";
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER2_POSITION="fragments/io/fragments :: encoder2Position";
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER2_RANGE="fragments/io/fragments :: encoder2Range";
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER1_SPEED="fragments/io/fragments :: encoder1Speed";
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER1_POSITION="fragments/io/fragments :: encoder1Position";
	private static final String FRAGMENTS_IO_FRAGMENTS_ENCODER1_RANGE="fragments/io/fragments :: encoder1Range";
	private static final String FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT4="fragments/io/fragments :: analogInput4";
	private static final String FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT3="fragments/io/fragments :: analogInput3";
	private static final String FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT2="fragments/io/fragments :: analogInput2";
	private static final String FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT1="fragments/io/fragments :: analogInput1";
	private static final String FRAGMENTS_IO_FRAGMENTS_LIMIT_SWITCH_INPUTS="fragments/io/fragments :: limitSwitchInputs";
	private static final String FRAGMENTS_IO_FRAGMENTS_AUX_INPUTS="fragments/io/fragments :: auxInputs";
	private static final String FRAGMENTS_IO_FRAGMENTS_DIGITAL_OUTPUTS="fragments/io/fragments :: digitalOutputs";

	private static final Logger logger = LoggerFactory.getLogger(MpIoController.class);

	/**
	 * Holds the selected comm port and device id that every handler reads, so all requests act on
	 * whatever port and id were last chosen.
	 */
	@Autowired
	private MpSerialService serialService;

	/**
	 * Binds all thirteen form objects so each form on the page has a model attribute to render
	 * against, even before any device read.
	 */
	@GetMapping("/io")
	public String io(
			@ModelAttribute(name = "formData1") MpDigitalOutputsFormData formData1,
			@ModelAttribute(name = "formData2") MpAuxInputsFormData formData2,
			@ModelAttribute(name = "formData3") MpLimitSwitchInputsFormData formData3,
			@ModelAttribute(name = "formData4") MpAnalogInputFormData formData4,
			@ModelAttribute(name = "formData5") MpAnalogInputFormData formData5,
			@ModelAttribute(name = "formData6") MpAnalogInputFormData formData6,
			@ModelAttribute(name = "formData7") MpAnalogInputFormData formData7,
			@ModelAttribute(name = "formData8") MpRangeFormData formData8,
			@ModelAttribute(name = "formData9") MpPositionFormData formData9,
			@ModelAttribute(name = "formData10") MpSpeedFormData formData10,
			@ModelAttribute(name = "formData11") MpRangeFormData formData11,
			@ModelAttribute(name = "formData12") MpPositionFormData formData12,
			@ModelAttribute(name = "formData13") MpSpeedFormData formData13,
			BindingResult result, Model model) {
		// No port has been chosen yet, so any device call would have nothing to talk to; send the
		// user back to port selection.
		if (serialService.getSelectedCommPort()==null)
			return "redirect:/";
		// The port's descriptive and system names are shown on the page so the user can see which
		// connection is in use.
		model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
		model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
		// Starts with no success message; only write handlers set this flag to true.
		model.addAttribute(SUCCESS, false);
		return "io";
	}
	
	/**
	 * The operation=READ parameter routes this request here, and the same URL with operation=WRITE
	 * goes to ioWriteDigitalOutputs.
	 */
	@PostMapping(value = "/io/others/saveDigitalOutputs", params = "operation=READ")
	public String ioReadDigitalOutputs(@ModelAttribute(name = "formData1") MpDigitalOutputsFormData formData,
			BindingResult result, Model model) {
		
		// When binding failed, the device is not contacted and the fragment is returned with the
		// binding errors.
		if (result.getErrorCount()==0) {
			
			MpReadPlotDto dto = new MpReadPlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(IO_DIGITAL_OUTPUTS_OP);
			try {
				MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
				// An ERROR reply carries an error code instead of data, so it is reported rather
				// than parsed into the form.
				if (plotDto.getOp()!=MpOperation.ERROR) {
					fillDigitalOutputs(formData, plotDto);
				} else {
					// Adds the device error only when no other error is present, so the fragment
					// shows a single message.
					if (result.getErrorCount()==0)
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
				}				
			} catch (Exception e) {
				// The full stack trace goes to the log, while the user sees only the localized
				// message.
				logger.error(e.getLocalizedMessage(), e);
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				// The flag is true only when the raw exception message contains "timeout";
				// StringUtils.contains returns false for a null message, so a message-less
				// exception gives false.
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		return FRAGMENTS_IO_FRAGMENTS_DIGITAL_OUTPUTS;
	}
	
	@PostMapping(value = "/io/others/saveDigitalOutputs", params = "operation=WRITE")
	public String ioWriteDigitalOutputs(@ModelAttribute(name = "formData1") @Valid MpDigitalOutputsFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
		
			MpWritePlotDto dto = new MpWritePlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(IO_DIGITAL_OUTPUTS_OP);
			
			// Encodes the four checkbox states into the text value sent to the device.
			ioWriteDigitalOutputsVal(formData, dto);

			try {
				// Write failures from the device become binding errors inside the helper, while
				// transport exceptions are caught just below.
				ioWriteDigitalOutputsTry(result, dto);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));	
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
			
		}
		// True only when there was no binding error, no non-acknowledged reply and no exception.
		model.addAttribute(SUCCESS, result.getErrorCount()==0);
		return FRAGMENTS_IO_FRAGMENTS_DIGITAL_OUTPUTS;
	}
	
	/**
	 * Builds "0X" followed by one token per output, in order value1 to value4, taking
	 * IO_DIGITAL_OUTPUTS_ON_VALUE or IO_DIGITAL_OUTPUTS_OFF_VALUE. For example, value1 true and
	 * the rest false or null gives "0X" + ON + OFF + OFF + OFF. A null value counts as off.
	 */
	private void ioWriteDigitalOutputsVal(MpDigitalOutputsFormData formData, MpWritePlotDto dto) {
		StringBuilder val = new StringBuilder();
		val.append("0X");
		val.append(formData.getValue1()!=null && formData.getValue1() ?  IO_DIGITAL_OUTPUTS_ON_VALUE : IO_DIGITAL_OUTPUTS_OFF_VALUE);
		val.append(formData.getValue2()!=null && formData.getValue2() ?  IO_DIGITAL_OUTPUTS_ON_VALUE : IO_DIGITAL_OUTPUTS_OFF_VALUE);
		val.append(formData.getValue3()!=null && formData.getValue3() ?  IO_DIGITAL_OUTPUTS_ON_VALUE : IO_DIGITAL_OUTPUTS_OFF_VALUE);
		val.append(formData.getValue4()!=null && formData.getValue4() ?  IO_DIGITAL_OUTPUTS_ON_VALUE : IO_DIGITAL_OUTPUTS_OFF_VALUE);
		dto.setVal(val.toString());
	}
	
	/**
	 * Any reply that MpPlotUtils.isAck does not accept is reported with its error code, unless an
	 * earlier error is already present.
	 */
	private void ioWriteDigitalOutputsTry(BindingResult result, MpWritePlotDto dto) {
		MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
		if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount()==0)
			result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
	}

	/**
	 * Bytes 0 to 3 of the reply map to outputs 1 to 4, and a byte counts as on when it is above
	 * zero. Java bytes are signed, so a value such as 0x80 is negative and reads as off. A reply
	 * shorter than four bytes leaves the form as it was.
	 */
	private void fillDigitalOutputs(MpDigitalOutputsFormData formData, MpPlotDto plotDto) {
		if (plotDto.getValBytes().length>=4) {
			formData.setValue1(plotDto.getValBytes()[0]>0);
			formData.setValue2(plotDto.getValBytes()[1]>0);
			formData.setValue3(plotDto.getValBytes()[2]>0);
			formData.setValue4(plotDto.getValBytes()[3]>0);
		}
	}

	/**
	 * There is no operation parameter, so every POST to this URL is a read.
	 */
	@PostMapping("/io/others/saveAuxInputs")
	public String ioReadAuxInputs(@ModelAttribute(name = "formData2") MpAuxInputsFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			
			MpReadPlotDto dto = new MpReadPlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(IO_AUX_INPUTS_OP);
			try {
				MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
				if (plotDto.getOp()!=MpOperation.ERROR) {				
					// Checks for four bytes even though only bytes 0 to 2 are used, so a
					// three-byte reply leaves the form unchanged.
					if (plotDto.getValBytes().length>=4) {
						// Byte 0 maps to L1, byte 1 to L2 and byte 2 to the emergency-stop input,
						// each true when above zero.
						formData.setValueL1(plotDto.getValBytes()[0]>0);
						formData.setValueL2(plotDto.getValBytes()[1]>0);
						formData.setValueEStop(plotDto.getValBytes()[2]>0);
					}
				} else {
					if (result.getErrorCount()==0)
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
				}				
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		return FRAGMENTS_IO_FRAGMENTS_AUX_INPUTS;
	}

	/**
	 * Read-only, like the aux inputs, with four reply bytes mapped to two Fc and two Home inputs.
	 */
	@PostMapping("/io/others/saveLimitSwitchInputs")
	public String ioReadLimitSwitchInputs(@ModelAttribute(name = "formData3") MpLimitSwitchInputsFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			
			MpReadPlotDto dto = new MpReadPlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(IO_LIMIT_SWITCH_INPUTS_OP);
			try {
				MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
				if (plotDto.getOp()!=MpOperation.ERROR) {
					
					// Bytes 0 to 3 fill Fc1, Fc2, Home1 and Home2 in that order, each true when
					// above zero. A shorter reply changes nothing.
					if (plotDto.getValBytes().length>=4) {
						formData.setValueFc1(plotDto.getValBytes()[0]>0);
						formData.setValueFc2(plotDto.getValBytes()[1]>0);
						formData.setValueHome1(plotDto.getValBytes()[2]>0);
						formData.setValueHome2(plotDto.getValBytes()[3]>0);
					}			
				} else {
					if (result.getErrorCount()==0)
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
				}				
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		return FRAGMENTS_IO_FRAGMENTS_LIMIT_SWITCH_INPUTS;
	}
	

	
	/**
	 * Each analog input has its own URL, form attribute, variable code and fragment, and all four
	 * share performRead for MpAnalogInputFormData.
	 */
	@PostMapping("/io/others/saveAnalogInput1")
	public String ioReadAnalogInput1(@ModelAttribute(name = "formData4") MpAnalogInputFormData formData,
			BindingResult result, Model model) {
		if (result.getErrorCount()==0) {
			performRead(IO_ANALOG_INPUT_1_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT1;
	}
	
	/**
	 * Reads one variable and stores the reply's text value as a double. A value that is not a
	 * number makes parseDouble throw, and the catch block reports it like a transport exception.
	 */
	private void performRead(byte variable, MpAnalogInputFormData formData, BindingResult result, Model model) {
		MpReadPlotDto dto = new MpReadPlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		try {
			MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
			if (plotDto.getOp()!=MpOperation.ERROR) {
				// For example, a reply value of "3.25" sets the form value to 3.25.
				formData.setValue(Double.parseDouble(plotDto.getVal()));
			} else {
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
			}				
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			if (result.getErrorCount()==0)
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}

	/**
	 * The same as ioReadAnalogInput1, for input 2 with formData5.
	 */
	@PostMapping("/io/others/saveAnalogInput2")
	public String ioReadAnalogInput2(@ModelAttribute(name = "formData5") MpAnalogInputFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ANALOG_INPUT_2_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT2;
	}
	
	/**
	 * The same as ioReadAnalogInput1, for input 3 with formData6.
	 */
	@PostMapping("/io/others/saveAnalogInput3")
	public String ioReadAnalogInput3(@ModelAttribute(name = "formData6") MpAnalogInputFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ANALOG_INPUT_3_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT3;
	}

	/**
	 * The same as ioReadAnalogInput1, for input 4 with formData7.
	 */
	@PostMapping("/io/others/saveAnalogInput4")
	public String ioReadAnalogInput4(@ModelAttribute(name = "formData7") MpAnalogInputFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ANALOG_INPUT_4_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ANALOG_INPUT4;
	}


	/**
	 * Encoder range supports both reading and writing on one URL, with the handler chosen by the
	 * operation parameter.
	 */
	@PostMapping(value = "/io/encoders/saveEncoder1Range", params = "operation=READ")
	public String ioReadEncoder1Range(@ModelAttribute(name = "formData8") MpRangeFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_1_RANGE_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER1_RANGE;
	}
	
	/**
	 * The validated range is written only when binding and validation produced no errors, and the
	 * success flag reports the outcome.
	 */
	@PostMapping(value = "/io/encoders/saveEncoder1Range", params = "operation=WRITE")
	public String ioWriteEncoder1Range(@ModelAttribute(name = "formData8") @Valid MpRangeFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performWrite(IO_ENCODER_1_RANGE_OP, formData, result, model);
		}

		model.addAttribute(SUCCESS, result.getErrorCount()==0);
		return FRAGMENTS_IO_FRAGMENTS_ENCODER1_RANGE;
	}
	
	/**
	 * Sends the form value as text built with String.valueOf, so an integer range of 1000 goes out
	 * as "1000". A reply that isAck rejects is reported with its error code, and an exception is
	 * logged and reported with the timeout flag.
	 */
	private void performWrite(byte variable, MpRangeFormData formData, BindingResult result, Model model) {
		MpWritePlotDto dto = new MpWritePlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		dto.setVal(String.valueOf(formData.getValue()));
		
		try {
			MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
			if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount()==0)
				result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			if (result.getErrorCount()==0)
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));	
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}

	/**
	 * Encoder position is read-only and has no operation parameter.
	 */
	@PostMapping("/io/encoders/saveEncoder1Position")
	public String ioReadEncoder1Position(@ModelAttribute(name = "formData9") MpPositionFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_1_POSITION_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER1_POSITION;
	}
	
	/**
	 * Parses the position as a double, so fractional device values are kept.
	 */
	private void performRead(byte variable, MpPositionFormData formData, BindingResult result, Model model) {
		MpReadPlotDto dto = new MpReadPlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		try {
			MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
			if (plotDto.getOp()!=MpOperation.ERROR) {
				formData.setValue(Double.parseDouble(plotDto.getVal()));
			} else {
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
			}				
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			if (result.getErrorCount()==0)
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}
	
	/**
	 * Parses the range as an int, unlike position and speed. A reply such as "12.5" throws
	 * NumberFormatException and is reported through the catch block.
	 */
	private void performRead(byte variable, MpRangeFormData formData, BindingResult result, Model model) {
		MpReadPlotDto dto = new MpReadPlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		try {
			MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
			if (plotDto.getOp()!=MpOperation.ERROR) {

				formData.setValue(Integer.parseInt(plotDto.getVal()));
			} else {
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
			}				
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			if (result.getErrorCount()==0)
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}

	/**
	 * Encoder speed is read-only and parsed as a double by the MpSpeedFormData overload.
	 */
	@PostMapping("/io/encoders/saveEncoder1Speed")
	public String ioReadEncoder1Speed(@ModelAttribute(name = "formData10") MpSpeedFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_1_SPEED_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER1_SPEED;
	}
	
	/**
	 * Uses the same sequence as the other read overloads and differs only in the form type it
	 * fills.
	 */
	private void performRead(byte variable, MpSpeedFormData formData, BindingResult result, Model model) {
		MpReadPlotDto dto = new MpReadPlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		try {
			MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
			if (plotDto.getOp()!=MpOperation.ERROR) {
				formData.setValue(Double.parseDouble(plotDto.getVal()));
			} else {
				if (result.getErrorCount()==0)
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));  					
			}				
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			if (result.getErrorCount()==0)
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}		
	}


	/**
	 * The same as ioReadEncoder1Range, with encoder 2's variable code and formData11.
	 */
	@PostMapping(value = "/io/encoders/saveEncoder2Range", params = "operation=READ")
	public String ioReadEncoder2Range(@ModelAttribute(name = "formData11") MpRangeFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_2_RANGE_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER2_RANGE;
	}
	
	/**
	 * The same as ioWriteEncoder1Range, with encoder 2's variable code and formData11.
	 */
	@PostMapping(value = "/io/encoders/saveEncoder2Range", params = "operation=WRITE")
	public String ioWriteEncoder2Range(@ModelAttribute(name = "formData11") @Valid MpRangeFormData formData,
			BindingResult result, Model model) {
	
		if (result.getErrorCount()==0) {
			performWrite(IO_ENCODER_2_RANGE_OP, formData, result, model);
		}
		
		model.addAttribute(SUCCESS, result.getErrorCount()==0);
		return FRAGMENTS_IO_FRAGMENTS_ENCODER2_RANGE;
	}
	

	/**
	 * The same as ioReadEncoder1Position, for encoder 2 with formData12.
	 */
	@PostMapping("/io/encoders/saveEncoder2Position")
	public String ioReadEncoder2Position(@ModelAttribute(name = "formData12") MpPositionFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_2_POSITION_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER2_POSITION;
	}

	/**
	 * The same as ioReadEncoder1Speed, for encoder 2 with formData13.
	 */
	@PostMapping("/io/encoders/saveEncoder2Speed")
	public String ioReadEncoder2Speed(@ModelAttribute(name = "formData13") MpSpeedFormData formData,
			BindingResult result, Model model) {
		
		if (result.getErrorCount()==0) {
			performRead(IO_ENCODER_2_SPEED_OP, formData, result, model);
		}
		
		return FRAGMENTS_IO_FRAGMENTS_ENCODER2_SPEED;
	}
}
